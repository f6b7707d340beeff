package com.huawei.cloudsop.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * One iFIT instance to create or delete on an NE.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FlowInstanceInputInfo {
    @JsonProperty("ne-id")
    private String neId;

    @JsonProperty("instance-name")
    private String instanceName;

    @JsonProperty("instance-para")
    private InstancePara instancePara;
}
