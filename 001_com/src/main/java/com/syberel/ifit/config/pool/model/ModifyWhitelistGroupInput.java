/*
 * Top-level request body whose "input" key holds ModifyWhitelistGroupInfo changes. @Valid cascades
 * bean validation into each element, and the list starts empty, so an omitted key yields no
 * entries.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ModifyWhitelistGroupInput {
	 @Valid
	 @JsonProperty("input")
	 private List<ModifyWhitelistGroupInfo> input = new ArrayList<ModifyWhitelistGroupInfo>();
	 
	public List<ModifyWhitelistGroupInfo> getInput() {
		return input;
	}
	 @JsonProperty("input")
	public void setInput(List<ModifyWhitelistGroupInfo> input) {
		this.input = input;
	}
}
