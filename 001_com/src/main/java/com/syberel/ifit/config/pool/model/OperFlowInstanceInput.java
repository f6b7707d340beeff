/*
 * Wraps an "input" list of FlowInstanceInputInfo, preset empty with capacity 10. Without an
 * ignore-unknown annotation, extra JSON keys follow the mapper's default handling.
 */
package com.syberel.ifit.config.pool.model;

import java.util.ArrayList;
import java.util.List;

public class OperFlowInstanceInput {
    List<FlowInstanceInputInfo> input = new ArrayList<FlowInstanceInputInfo>(10);

	public List<FlowInstanceInputInfo> getInput() {
		return input;
	}

	public void setInput(List<FlowInstanceInputInfo> input) {
		this.input = input;
	}
}
