/*
 * Request wrapper whose "input" key holds SingleSiteWhitelistGroupInfo entries. The list is preset
 * empty, @Valid carries bean validation into each group, and unknown top-level keys are ignored.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SingleSiteWhitelistGroupInput {
	 @Valid
	 @JsonProperty("input")
	 private List<SingleSiteWhitelistGroupInfo> input = new ArrayList<SingleSiteWhitelistGroupInfo>();

	public List<SingleSiteWhitelistGroupInfo> getInput() {
		return input;
	}
	@JsonProperty("input")
	public void setInput(List<SingleSiteWhitelistGroupInfo> input) {
		this.input = input;
	
	}
	
	 
	
}
