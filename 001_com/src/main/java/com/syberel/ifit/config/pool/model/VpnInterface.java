/*
 * Names one interface and the whitelist group bound to it, under the JSON keys "interface-name"
 * and "whitelist-group".
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.Size;

public class VpnInterface {
	  @Valid
	  @JsonProperty("interface-name")
	  private String interfaceName;
	  @Valid
	  @Size(max = 31, min = 0)
	  @JsonProperty("whitelist-group")
	  private String whitelistGroup;
	public String getInterfaceName() {
		return interfaceName;
	}
	public String getWhitelistGroup() {
		return whitelistGroup;
	}
	 @JsonProperty("interface-name")
    public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}
	 @JsonProperty("whitelist-group")
	public void setWhitelistGroup(String whitelistGroup) {
		this.whitelistGroup = whitelistGroup;
	}
	  
}
