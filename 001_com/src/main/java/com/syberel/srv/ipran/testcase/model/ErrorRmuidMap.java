/*
 * Jackson model for one failed rmUID lookup, read from and written to the JSON keys "rmUID" and
 * "errorinfo". Field visibility is ANY and accessor detection is off, but the annotated accessors
 * still bind to the same keys, and unknown keys are ignored.
 */
package com.syberel.srv.ipran.testcase.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ErrorRmuidMap {

    @JsonProperty("rmUID")
    private String rmuid;
    @JsonProperty("errorinfo")
    private String errorInfo;

    @JsonProperty("rmUID")
    public String getRmuid() {
        return rmuid;
    }

    @JsonProperty("errorinfo")
    public String getErrorInfo() {
        return errorInfo;
    }

    @JsonProperty("rmUID")
    public void setRmuid(String rmuid) {
        this.rmuid = rmuid;
    }

    @JsonProperty("errorinfo")
    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
