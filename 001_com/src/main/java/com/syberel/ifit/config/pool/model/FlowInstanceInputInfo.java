/*
 * Carries one flow instance request as JSON: a network element id, an instance name and a nested
 * InstancePara. Jackson binds the hyphenated keys ne-id, instance-name and instance-para, and
 * drops unknown keys instead of failing. Getter and setter auto-detection is off, but the explicit
 * @JsonProperty on each accessor still binds it under the same key, so both directions use the
 * accessors.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

/**
 * 流实例configInput
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE)
public class FlowInstanceInputInfo {

    @Valid
    @JsonProperty("ne-id")
    private String neId;

    @Valid
    @JsonProperty("instance-name")
    private String instanceName;

    @Valid
    @JsonProperty("instance-para")
    private InstancePara instancePara;

    @JsonProperty("ne-id")
    public String getNeId() {
        return this.neId;
    }

    @JsonProperty("instance-name")
    public String getInstanceName() {
        return this.instanceName;
    }

    @JsonProperty("instance-para")
    public InstancePara getInstancePara() {
        return this.instancePara;
    }

    @JsonProperty("ne-id")
    public void setNeId(String neId) {
        this.neId = neId;
    }

    @JsonProperty("instance-name")
    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    @JsonProperty("instance-para")
    public void setInstancePara(InstancePara instancePara) {
        this.instancePara = instancePara;
    }

}
