/*
 * Wraps the "input" list of VpnNodeInfo entries, preset empty, and ignores unknown keys. Lacking
 * @Valid, it does not cascade validation into the nodes' constraints.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class VpnInterFaceInput {
    private List<VpnNodeInfo> input = new ArrayList<VpnNodeInfo>();
    

	public List<VpnNodeInfo> getInput() {
		return input;
	}

	public void setInput(List<VpnNodeInfo> input) {
		this.input = input;
	}
}
