/*
 * Holds the parameters for a node flow monitoring setup, normally built through the nested
 * builder. Five strings (app, solution, domainType, nodeId, vpnName) are required and are checked
 * for null twice: in each builder method and again in the constructor. testId, ifcIds and idToIfc
 * are optional, and only idToIfc gets a default, a new empty map, when the builder's idToIfc was
 * never called. There are no setters, but the set and map are stored by reference, so whoever
 * holds them can still change their contents.
 */
package com.syberel.ifit.config.dto;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

/**
 * nodeb流量监测配置参数
 *
 */
public class NodebFlowMonitorCfgParamDto  {

    /**
     * app, solution and domainType are not final, yet nothing but the constructor assigns them.
     */
    @NonNull
    private String app;

    @NonNull
    private String solution;

    @NonNull
    private String domainType;

    /**
     * 设备ID
     */
    @NonNull
    private final String nodeId;

    /**
     * 虚拟专用网络名
     */
    @NonNull
    private final String vpnName;

    /**
     * 目标id
     */
    private final String testId;

    /**
     * Stays null when the builder's ifcIds is never called, unlike idToIfc, which gets a default.
     */
    private Set<String> ifcIds;


    /**
     * Returns a new map on each call, so objects built with the default never share one map.
     */
    private static Map<String,IfcInfo> defaultIdToIfc() { return new HashMap<String,IfcInfo>();}

    /**
     * Can still be null: idToIfc(null) on the builder sets the flag, and build then keeps the
     * null.
     */
    private Map<String,IfcInfo> idToIfc;


    /**
     * Checks the required values in declaration order and throws NullPointerException naming the
     * first null one; with app and nodeId both null, the message names app. testId, ifcIds and
     * idToIfc are stored as given.
     */
    NodebFlowMonitorCfgParamDto(@NonNull String app, @NonNull String solution, @NonNull String domainType, @NonNull String nodeId, @NonNull String vpnName, String testId, Set<String> ifcIds, Map<String,IfcInfo> idToIfc) {
        if (app == null) {
            throw new NullPointerException("app is marked non-null but is null");
        } else if (solution == null) {
            throw new NullPointerException("solution is marked non-null but is null");
        } else if (domainType == null) {
            throw new NullPointerException("domainType is marked non-null but is null");
        } else if (nodeId == null) {
            throw new NullPointerException("nodeId is marked non-null but is null");
        } else if (vpnName == null) {
            throw new NullPointerException("vpnName is marked non-null but is null");
        } else {
            this.app = app;
            this.solution = solution;
            this.domainType = domainType;
            this.nodeId = nodeId;
            this.vpnName = vpnName;
            this.testId = testId;
            this.ifcIds = ifcIds;
            this.idToIfc = idToIfc;
        }
    }

    /**
     * Each call returns a new, empty builder; build throws unless all five required values were
     * set.
     */
    public static NodebFlowMonitorCfgParamDto.NodebFlowMonitorCfgParamDtoBuilder builder() {
        return new NodebFlowMonitorCfgParamDto.NodebFlowMonitorCfgParamDtoBuilder();
    }

    @NonNull
    public String getApp() {
        return this.app;
    }

    @NonNull
    public String getSolution() {
        return this.solution;
    }

    @NonNull
    public String getDomainType() {
        return this.domainType;
    }

    @NonNull
    public String getNodeId() {
        return this.nodeId;
    }

    @NonNull
    public String getVpnName() {
        return this.vpnName;
    }

    public String getTestId() {
        return this.testId;
    }

    public Set<String> getIfcIds(){
        return this.ifcIds;
    }

    public Map<String,IfcInfo> getIdToIfc(){
        return this.idToIfc;
    }

    /**
     * Each method returns this builder for chaining, and one builder can build several times, each
     * time from its current values.
     */
    public static class NodebFlowMonitorCfgParamDtoBuilder {
        private String app;
        private String solution;
        private String domainType;
        private String nodeId;
        private String vpnName;
        private String testId;
        private Set<String> ifcIds;
        /**
         * Lets build tell an explicit idToIfc(null) apart from idToIfc never being called.
         */
        private boolean idToIfcSet;
        private Map<String,IfcInfo> idToIfcValue;

        NodebFlowMonitorCfgParamDtoBuilder() {
        }

        public NodebFlowMonitorCfgParamDto.NodebFlowMonitorCfgParamDtoBuilder app(@NonNull String app) {
            if (app == null) {
                throw new NullPointerException("app is marked non-null but is null");
            } else {
                this.app = app;
                return this;
            }
        }

        public NodebFlowMonitorCfgParamDto.NodebFlowMonitorCfgParamDtoBuilder solution(@NonNull String solution) {
            if (solution == null) {
                throw new NullPointerException("solution is marked non-null but is null");
            } else {
                this.solution = solution;
                return this;
            }
        }

        public NodebFlowMonitorCfgParamDto.NodebFlowMonitorCfgParamDtoBuilder domainType(@NonNull String domainType) {
            if (domainType == null) {
                throw new NullPointerException("domainType is marked non-null but is null");
            } else {
                this.domainType = domainType;
                return this;
            }
        }

        public NodebFlowMonitorCfgParamDto.NodebFlowMonitorCfgParamDtoBuilder nodeId(@NonNull String nodeId) {
            if (nodeId == null) {
                throw new NullPointerException("nodeId is marked non-null but is null");
            } else {
                this.nodeId = nodeId;
                return this;
            }
        }

        public NodebFlowMonitorCfgParamDto.NodebFlowMonitorCfgParamDtoBuilder vpnName(@NonNull String vpnName) {
            if (vpnName == null) {
                throw new NullPointerException("vpnName is marked non-null but is null");
            } else {
                this.vpnName = vpnName;
                return this;
            }
        }

        /**
         * testId and ifcIds accept null and have no default.
         */
        public NodebFlowMonitorCfgParamDto.NodebFlowMonitorCfgParamDtoBuilder testId(String testId) {
            this.testId = testId;
            return this;
        }

        public NodebFlowMonitorCfgParamDto.NodebFlowMonitorCfgParamDtoBuilder ifcIds(Set<String> ifcIds) {
            this.ifcIds = ifcIds;
            return this;
        }

        public NodebFlowMonitorCfgParamDto.NodebFlowMonitorCfgParamDtoBuilder idToIfc(Map<String,IfcInfo> idToIfc) {
            this.idToIfcValue = idToIfc;
            this.idToIfcSet = true;
            return this;
        }



        /**
         * The default goes only into a local variable, so the builder's own fields stay unset; a
         * later idToIfc call still takes effect, and each build without one gets its own new map.
         */
        public NodebFlowMonitorCfgParamDto build() {
            Map<String,IfcInfo> idToIfcValue = this.idToIfcValue;
            if (!this.idToIfcSet) {
                idToIfcValue = NodebFlowMonitorCfgParamDto.defaultIdToIfc();
            }

            return new NodebFlowMonitorCfgParamDto(this.app, this.solution, this.domainType, this.nodeId, this.vpnName, this.testId, this.ifcIds, idToIfcValue);
        }

        /**
         * Lists every builder field except the idToIfcSet flag, showing the map under the label
         * idToIfc$value.
         */
        public String toString() {
            return "NodebFlowMonitorCfgParamDto.NodebFlowMonitorCfgParamDtoBuilder(app=" + this.app + ", solution=" + this.solution + ", domainType=" + this.domainType + ", nodeId=" + this.nodeId + ", vpnName=" + this.vpnName + ", testId=" + this.testId +", ifcIds="+this.ifcIds+", idToIfc$value=" + this.idToIfcValue + ")";
        }
    }

}
