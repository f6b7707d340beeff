/*
 * Jackson-mapped DTO for an IP prefix: address, mask, description and white-list name, with
 * bean-validation length limits on each.
 */
package com.syberel.ifit.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.Size;

/**
 * Unknown JSON keys are ignored instead of failing deserialization. Jackson sees the fields at any
 * visibility but does not auto-detect getters or setters, so only fields and the explicitly
 * annotated setters take part.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY,getterVisibility=JsonAutoDetect.Visibility.NONE,setterVisibility=JsonAutoDetect.Visibility.NONE)
public class IPPrefixDto {

    @Size(min=0,max=32)
    @JsonProperty("ipaddress")
    @Valid
    private String ipaddress = null;

    @Size(min=0,max=32)
    @JsonProperty("mask")
    @Valid
    private String mask = null;

    /**
     * Free-text fields allow up to 255 characters, far more than the address and mask.
     */
    @Size(min=0,max=255)
    @JsonProperty("description")
    @Valid
    private String description = null;

    @Size(min=0,max=255)
    @JsonProperty("whiteListName")
    @Valid
    private String whiteListName = null;

    public String getIpaddress() {
        return ipaddress;
    }

    public String getMask() {
        return mask;
    }

    public String getDescription() {
        return description;
    }

    public String getWhiteListName() {
        return whiteListName;
    }

    @JsonProperty("ipaddress")
    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    @JsonProperty("mask")
    public void setMask(String mask) {
        this.mask = mask;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("whiteListName")
    public void setWhiteListName(String whiteListName) {
        this.whiteListName = whiteListName;
    }
}
