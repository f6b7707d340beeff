/*
 * Jackson-bound holder for one LSP. The hyphenated JSON keys lsp-role, lsp-state and hops map to
 * fields through @JsonProperty on both fields and setters, and LspRole and LspState decode role
 * and state through their own creators.
 */
package com.syberel.ifit.pathinfer.kafka.enums;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syberel.ifit.pathinfer.entity.HopInfo;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class LspInfo {

	@JsonProperty("lsp-role")
	private LspRole lspRole;
	@JsonProperty("lsp-state")
	private LspState lspState;
	@JsonProperty("hops")
	private List<HopInfo> hops;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	public LspRole getLspRole() {
		return lspRole;
	}

	public LspState getLspState() {
		return lspState;
	}

	/**
	 * Returns the stored list itself, not a copy; it stays null when the JSON carries no hops key.
	 */
	public List<HopInfo> getHops() {
		return hops;
	}
	
	@JsonProperty("lsp-role")
	public void setLspRole(LspRole lspRole) {
		this.lspRole = lspRole;
	}

	@JsonProperty("lsp-state")
	public void setLspState(LspState lspState) {
		this.lspState = lspState;
	}

	@JsonProperty("hops")
	public void setHops(List<HopInfo> hops) {
		this.hops = hops;
	}	
	
}
