/*
 * Holds one result entry with an object id, a description and an integer error code. They are
 * bound to kebab-case JSON keys, and unknown keys are ignored.
 */
package com.syberel.ifit.config.pool.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class ResultPara {

	/**
	 * Field visibility is ANY, so Jackson reads and writes these private fields directly even
	 * where an accessor is not annotated.
	 */
	@JsonProperty("object-id")
	private String objectId;
	@JsonProperty("desc")
	private String desc;
	@JsonProperty("error-code")
	private Integer errorCode;
	
	@JsonProperty("object-id")
	public String getObjectId() {
		return objectId;
	}
	@JsonProperty("desc")
	public String getDesc() {
		return desc;
	}
	@JsonProperty("object-id")
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	@JsonProperty("desc")
	public void setDesc(String desc) {
		this.desc = desc;
	}
	@JsonProperty("error-code")
	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}
	/**
	 * This getter is invisible to Jackson because getter auto-detection is off, yet "error-code"
	 * is still written through the visible annotated field.
	 */
	public Integer getErrorCode() {
		return errorCode;
	}
}
