package com.huawei.cloudsop.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Request body of an iFIT instance modification: the changed fields (operFields) and the
 * interfaces to bind or unbind.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModifyFlowInstanceInputInfo {
    @JsonProperty("ne-id")
    private String neId;

    @JsonProperty("instance-name")
    private String instanceName;

    @JsonProperty("instance-para")
    private InstancePara instancePara;

    private List<String> operFields = new ArrayList<>();

    private List<String> createInterfaces = new ArrayList<>();

    private List<String> deleteInterfaces = new ArrayList<>();
}
