/*
 * Wraps a list of ModifyVpnInterFaceInfo entries under the JSON key "input", preset empty, and
 * Jackson skips unknown keys when reading it.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ModifyVpnInterFaceInput {
	private List<ModifyVpnInterFaceInfo> input = new ArrayList<>();

	public List<ModifyVpnInterFaceInfo> getInput() {
		return input;
	}

	public void setInput(List<ModifyVpnInterFaceInfo> input) {
		this.input = input;
	}

}
