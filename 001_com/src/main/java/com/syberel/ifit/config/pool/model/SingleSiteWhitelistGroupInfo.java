/*
 * Describes one whitelist group on a single network element: its id, its group name and its full
 * rule list of SingleSiteWhitelistRuleInfo. These are bound to kebab-case JSON keys, and unknown
 * keys are ignored. It holds a whole rule set, while ModifyWhitelistGroupInfo splits rules into
 * ones to create and ones to delete.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SingleSiteWhitelistGroupInfo {
    @Valid
    @JsonProperty("ne-id")
	private String neId;
    @Valid
    @JsonProperty("whitelist-group-name")
	private String whitelistGroupName;
    @Valid
    @JsonProperty("whitelist-rules")
	private List<SingleSiteWhitelistRuleInfo> whitelistRules = new ArrayList<SingleSiteWhitelistRuleInfo>();
    
	public String getNeId() {
		return neId;
	}
	public String getWhitelistGroupName() {
		return whitelistGroupName;
	}
	public List<SingleSiteWhitelistRuleInfo> getWhitelistRules() {
		return whitelistRules;
	}
	@JsonProperty("ne-id")
	public void setNeId(String neId) {
		this.neId = neId;
	}
	@JsonProperty("whitelist-group-name")
	public void setWhitelistGroupName(String whitelistGroupName) {
		this.whitelistGroupName = whitelistGroupName;
	}
	@JsonProperty("whitelist-rules")
	public void setWhitelistRules(List<SingleSiteWhitelistRuleInfo> whitelistRules) {
		this.whitelistRules = whitelistRules;
	}

    
	
}
