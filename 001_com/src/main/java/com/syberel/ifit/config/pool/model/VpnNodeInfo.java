/*
 * Targets one VPN on a network element for whitelist binding. It carries a collection of
 * VpnInterface entries, each naming its own group, beside an all-interfaces flag and a single
 * group name. Fields map to kebab-case JSON keys, unknown keys are ignored, and bean validation
 * bounds the learn style and the group name.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

@JsonIgnoreProperties(ignoreUnknown=true)
public class VpnNodeInfo {
	@Valid
	@JsonProperty("ne-id")
	private String neId;
	@Valid
	@JsonProperty("vpn-name")
	private String vpnName;
	@Valid
	@Min(0)
	@Max(31)
	@JsonProperty("learn-style")
	private Integer learnStyle;
	@Valid
	@JsonProperty("interface-name-list")
	private Collection<VpnInterface> interfaceNameList;
	/**
	 * Boxed Boolean, so a missing key gives null, which is distinct from false.
	 */
	@Valid
	@JsonProperty("interface-all")
	private Boolean interfaceAll;
	@Valid
	@Size(max = 31, min = 0)
	@JsonProperty("whitelist-group-all")
	private String whitelistGroupAll;
	public String getNeId() {
		return neId;
	}
	public String getVpnName() {
		return vpnName;
	}
	public Integer getLearnStyle() {
		return learnStyle;
	}
	public Collection<VpnInterface> getInterfaceNameList() {
		return interfaceNameList;
	}
	public Boolean getInterfaceAll() {
		return interfaceAll;
	}

	public String getWhitelistGroupAll() {
		return whitelistGroupAll;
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
	@JsonProperty("interface-name-list")
	public void setInterfaceNameList(Collection<VpnInterface> interfaceNameList) {
		this.interfaceNameList = interfaceNameList;
	}
	@JsonProperty("interface-all")
	public void setInterfaceAll(Boolean interfaceAll) {
		this.interfaceAll = interfaceAll;
	}
	@JsonProperty("whitelist-group-all")
	public void setWhitelistGroupAll(String whitelistGroupAll) {
		this.whitelistGroupAll = whitelistGroupAll;
	}

	
}
