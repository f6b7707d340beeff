/*
 * Input for modifying a flow instance: neId and instanceName pick the target, and instancePara
 * carries the new parameters. Three string lists carry operated field names and the interfaces to
 * create and delete. Public constants hold parameter names as plain strings, and nothing in this
 * class reads them. Fastjson gets hyphenated names through @JSONField on the fields, while Jackson
 * gets the same names through @JsonProperty on the getters. The hand-written accessors take the
 * place of the ones Lombok's @Data would generate, and Lombok still supplies equals, hashCode and
 * toString.
 */
package com.syberel.ifit.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syberel.ifit.config.pool.model.InstancePara;

import java.util.List;

import javax.validation.Valid;

import lombok.Data;

import org.apache.commons.compress.utils.Lists;

@Data
public class ModifyFlowInstancInputInfo {

    /**
     * Constants are values only; changing one changes the text callers compare against, not any
     * mapping in this class.
     */
    public static final String FLOW_TYPE = "flowType";
    public static final String INST_TYPE = "instType";
    public static final String FLOW_ID = "flowID";
    public static final String VLAN_ID = "vlanID";
    public static final String DSCP = "dscp";
    public static final String MESS_CHECK = "messCheck";
    public static final String ADDRESS_FAMILY = "addressFamily";
    public static final String SOURCE_IP = "sourceIp";
    public static final String DESTINATION_IP = "destinationIp";
    public static final String SOURCE_MASK = "sourceMask";
    public static final String DESTINATION_MASK = "destinationMask";
    public static final String PROTOCOL = "protocol";
    public static final String SOURCE_PORT = "sourcePort";
    public static final String DESTINATION_PORT = "destinationPort";
    public static final String VPN_NAME = "vpnName";
    public static final String INTERVAL = "interval";
    public static final String INTERFACE_BIND_MODE = "interfaceBindMode";
    public static final String MEASURE_MODE = "measureMode";
    public static final String LOSS_MEASURE_ENABLE = "lossMeasureEnable";
    public static final String DELAY_MEASURE_ENABLE = "delayMeasureEnable";
    public static final String FLOW_SPECIFIED_INTERFACE = "flowSpecifiedInterfaces";
    public static final String DELAY_PER_PACKET_ENABLE = "delayPerPacketEnable";

    /**
     * Fastjson reads and writes this as "ne-id", the same key Jackson uses through getNeId.
     */
    @Valid
    @JSONField(name="ne-id")
    private String neId;

    @Valid
    @JSONField(name="instance-name")
    private String instanceName;

    @Valid
    @JSONField(name="instance-para")
    private InstancePara instancePara;


    /**
     * The three lists start empty and carry no name annotation, so both JSON libraries use the
     * Java field names for them.
     */
    private List<String> operFields = Lists.newArrayList();
    private List<String> createInterfaces = Lists.newArrayList();
    private List<String> deleteInterfaces = Lists.newArrayList();

    /**
     * Jackson takes the hyphenated key from this getter annotation, since the field carries only a
     * fastjson name.
     */
    @JsonProperty("ne-id")
    public String getNeId() {
        return neId;
    }

    @JsonProperty("instance-name")
    public String getInstanceName() {
        return instanceName;
    }

    @JsonProperty("instance-para")
    public InstancePara getInstancePara() {
        return instancePara;
    }

    public List<String> getOperFields() {
        return operFields;
    }

    public List<String> getCreateInterfaces() {
        return createInterfaces;
    }

    public List<String> getDeleteInterfaces() {
        return deleteInterfaces;
    }

    public void setNeId(String neId) {
        this.neId = neId;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public void setInstancePara(InstancePara instancePara) {
        this.instancePara = instancePara;
    }

    public void setOperFields(List<String> operFields) {
        this.operFields = operFields;
    }

    public void setCreateInterfaces(List<String> createInterfaces) {
        this.createInterfaces = createInterfaces;
    }

    public void setDeleteInterfaces(List<String> deleteInterfaces) {
        this.deleteInterfaces = deleteInterfaces;
    }
}
