/*
 * Binds a JSON object with "ne-id" and "instance-name" keys to two strings via Jackson, reading
 * fields directly and skipping any other keys.
 */
package com.syberel.ifit.model.staticflow.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

/**
 * Fields are auto-detected at any visibility while plain getters and setters are not, so
 * serialization reads the fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class FlowInstanceInfoBasic {

    @Valid
    @JsonProperty("ne-id")
    private String neId;

    @Valid
    @JsonProperty("instance-name")
    private String instanceName;

    public String getNeId() {
        return neId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    /**
     * The explicit annotation includes this setter despite setterVisibility NONE, so
     * deserialization writes through it for the same key.
     */
    @JsonProperty("ne-id")
    public void setNeId(String neId) {
        this.neId = neId;
    }

    @JsonProperty("instance-name")
    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }
}
