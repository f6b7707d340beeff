/*
 * Mutable record of one node's configuration and deploy state, with Lombok generating accessors,
 * equality over every field, both constructors and a builder.
 */
package com.syberel.ifit.config.persistence.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class NodeCfgStateEntity {
    /**
     * Lombok null-checks nodeId in the setter, the all-args constructor and the builder, throwing
     * NullPointerException on null.
     */
    @NonNull
    private String nodeId;
    private String cfgType;
    private String nodeNativeId;
    private String nodeRssUuid;
    private String deviceName;
    private String deviceType;
    private String deviceIp;
    private String vpnName;
    private String regionId;
    private String regionName;
    private String domainType;
    private String solution;
    private long updateTime;
    //参数状态相关字段
    private String deployState;
    private String detailedDeployState;//参数详细状态
    private String area2;

    //  是否esqm，ifit节点类型
    private boolean esqmEnabled;
    private boolean ifitEnabled;
    //ifit 节点id
    private Integer ifitNodeId;
}
