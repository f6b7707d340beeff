/*
 * Carries a business binding (VC id, EVI name, interface name and service detail type) as a plain
 * JSON bean. Jackson reads and writes the fields directly, and @JsonProperty gives each field its
 * JSON name. The getters and setters are for Java callers and do not drive the JSON mapping.
 */
package com.syberel.y1731.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

/**
 * Fields of any access are serialized, and unannotated getters and setters are not. Incoming JSON
 * keys with no matching property are dropped rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
public class BusinessInfo {
    @Valid
    @JsonProperty("vcId")
    private int vcId;
    @Valid
    @JsonProperty("eviName")
    private String eviName;
    @Valid
    @JsonProperty("interfaceName")
    private String interfaceName;

    public int getVcId() {
        return vcId;
    }

    public void setVcId(int vcId) {
        this.vcId = vcId;
    }

    /**
     * This explicit annotation uses the same name as the field, so Jackson treats the two as one
     * "eviName" property rather than two.
     */
    @JsonProperty("eviName")
    public String getEviName() { return this.eviName; }

    public void setEviName(String eviName) {
        this.eviName = eviName;
    }

    @JsonProperty("interfaceName")
    public String getInterfaceName() { return this.interfaceName; }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    @JsonProperty("serviceDetailType")
    public String getServiceDetailType() {
        return serviceDetailType;
    }

    public void setServiceDetailType(String serviceDetailType) {
        this.serviceDetailType = serviceDetailType;
    }

    /**
     * This field is declared after its accessors. Java allows that because methods may refer to
     * fields declared anywhere in the class.
     */
    @Valid
    @JsonProperty("serviceDetailType")
    private String serviceDetailType;
}
