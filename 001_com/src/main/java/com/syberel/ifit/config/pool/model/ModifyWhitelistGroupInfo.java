/*
 * Carries one whitelist group change for a single network element as Jackson-bound JSON.
 * Kebab-case keys on the fields and setters map to the element id, the group name and two rule
 * lists, one of rules to create and one of rules to delete. Unknown keys are ignored.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ModifyWhitelistGroupInfo {
	@Valid
	@JsonProperty("ne-id")
	private String neId;
	@Valid
	@JsonProperty("whitelist-group-name")
	private String whitelistGroupName;
	/**
	 * Both rule lists start empty, so a payload that omits either key gives an empty list rather
	 * than null; an explicit JSON null reaches the setter and replaces it with null.
	 */
	@Valid
	@JsonProperty("create-whitelist-rules")
	private List<SingleSiteWhitelistRuleInfo> createWhitelistRules = new ArrayList<SingleSiteWhitelistRuleInfo>();
	@Valid
	@JsonProperty("delete-whitelist-rules")
	private List<SingleSiteWhitelistRuleInfo> deleteWhitelistRules = new ArrayList<SingleSiteWhitelistRuleInfo>();
	/**
	 * The getters carry no annotation, but Jackson pairs them with the renamed fields by their
	 * shared implicit name, so output uses the same kebab-case keys.
	 */
	public String getNeId() {
		return neId;
	}
	public String getWhitelistGroupName() {
		return whitelistGroupName;
	}
	public List<SingleSiteWhitelistRuleInfo> getCreateWhitelistRules() {
		return createWhitelistRules;
	}
	public List<SingleSiteWhitelistRuleInfo> getDeleteWhitelistRules() {
		return deleteWhitelistRules;
	}
	
	@JsonProperty("ne-id")
	public void setNeId(String neId) {
		this.neId = neId;
	}
	@JsonProperty("whitelist-group-name")
	public void setWhitelistGroupName(String whitelistGroupName) {
		this.whitelistGroupName = whitelistGroupName;
	}
	@JsonProperty("create-whitelist-rules")
	public void setCreateWhitelistRules(List<SingleSiteWhitelistRuleInfo> createWhitelistRules) {
		this.createWhitelistRules = createWhitelistRules;
	}
	@JsonProperty("delete-whitelist-rules")
	public void setDeleteWhitelistRules(List<SingleSiteWhitelistRuleInfo> deleteWhitelistRules) {
		this.deleteWhitelistRules = deleteWhitelistRules;
	}

	
}
