/*
 * Describes a change to one VPN on a network element: its name, learning style, and VpnInterface
 * collections to create and delete. Jackson binds the hyphenated keys through annotated fields and
 * setters and ignores unknown keys.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Size;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModifyVpnInterFaceInfo {

    @Valid
    @JsonProperty("ne-id")
    private String neId;

    @Size(max = 31, min = 1)
    @Valid
    @JsonProperty("vpn-name")
    private String vpnName;

    /**
     * No range check, so any Integer, or null when the key is absent, passes validation.
     */
    @Valid
    @JsonProperty("learn-style")
    private Integer learnStyle;

    @Valid
    @JsonProperty("create-interface-name-list")
    private Collection<VpnInterface> createInterfaceNameList;

    @Valid
    @JsonProperty("delete-interface-name-list")
    private Collection<VpnInterface> deleteInterfaceNameList;

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException unless setOperFields has replaced it.
     */
    @Valid
    @JsonProperty("operFields")
    private List<String> operFields = Arrays.asList("vpnName", "learnStyle", "flowLearnVpnInterfaces");

    public String getNeId() {
        return this.neId;
    }

    public String getVpnName() {
        return this.vpnName;
    }

    public Integer getLearnStyle() {
        return this.learnStyle;
    }

    public Collection<VpnInterface> getCreateInterfaceNameList() {
        return this.createInterfaceNameList;
    }

    public Collection<VpnInterface> getDeleteInterfaceNameList() {
        return this.deleteInterfaceNameList;
    }

    public List<String> getOperFields() {
        return this.operFields;
    }

    @JsonProperty("ne-id")
    public void setNeId(String neId) {
        this.neId = neId;
    }

    @JsonProperty("vpn-name")
    public void setVpnName(String vpnName) {
        this.vpnName = vpnName;
    }

    @JsonProperty("learn-style")
    public void setLearnStyle(Integer learnStyle) {
        this.learnStyle = learnStyle;
    }

    @JsonProperty("create-interface-name-list")
    public void setCreateInterfaceNameList(Collection<VpnInterface> createInterfaceNameList) {
        this.createInterfaceNameList = createInterfaceNameList;
    }

    @JsonProperty("delete-interface-name-list")
    public void setDeleteInterfaceNameList(Collection<VpnInterface> deleteInterfaceNameList) {
        this.deleteInterfaceNameList = deleteInterfaceNameList;
    }

    @JsonProperty("operFields")
    public void setOperFields(List<String> operFields) {
        this.operFields = operFields;
    }

}
