package com.syberel.y1731.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.network.y1731.ems.MAModel;
import com.huawei.sqm.network.y1731.ems.MDModel;
import com.huawei.sqm.network.y1731.ems.MEPModel;
import com.huawei.sqm.network.y1731.ems.RMEPModel;

import lombok.Getter;
import lombok.Setter;

import javax.validation.Valid;

/**
 * OAM检测实例配置模型
 */
@Setter
@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE)
public class OamModel {

    /**
     * 源端维护域
     */
    @Valid
    @JsonProperty("sourceMD")
    private MDModel sourceMD;

    /**
     * 源端维护域关联的维护站点
     */
    @Valid
    @JsonProperty("sourceMA")
    private MAModel sourceMA;

    /**
     * 源端维护端点
     */
    @Valid
    @JsonProperty("sourceMEP")
    private MEPModel sourceMEP;

    /**
     * 源端远端维护端点
     */
    @Valid
    @JsonProperty("sourceRMEP")
    private RMEPModel sourceRMEP;

    /**
     * 目的端维护域
     */
    @Valid
    @JsonProperty("sinkMD")
    private MDModel sinkMD;

    /**
     * 目的端维护域关联的维护站点
     */
    @Valid
    @JsonProperty("sinkMA")
    private MAModel sinkMA;

    /**
     * 目的端维护端点
     */
    @Valid
    @JsonProperty("sinkMEP")
    private MEPModel sinkMEP;

    /**
     * 目的端远端维护端点
     */
    @Valid
    @JsonProperty("sinkRMEP")
    private RMEPModel sinkRMEP;
}
