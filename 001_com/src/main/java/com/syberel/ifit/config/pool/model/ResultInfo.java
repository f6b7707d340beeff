/*
 * Holds the "result-para" list of ResultPara entries, starting empty. Auto-detection is off for
 * unannotated getters and setters, so only the field and the explicitly annotated accessors bind
 * to JSON. All of them use the one "result-para" key, and unknown keys are ignored.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class ResultInfo {
	@JsonProperty("result-para")
	private List<ResultPara> resultPara = new ArrayList<ResultPara>();

	
	@JsonProperty("result-para")
	public List<ResultPara> getResultPara() {
		return resultPara;
	}

	@JsonProperty("result-para")
	public void setResultPara(List<ResultPara> resultPara) {
		this.resultPara = resultPara;
	}
}
