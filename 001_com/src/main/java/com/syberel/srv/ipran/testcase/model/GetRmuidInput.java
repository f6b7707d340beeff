/*
 * Jackson request body carrying the list of rmUID values to resolve under the key "rmuid-values";
 * unknown keys are ignored and only fields or annotated accessors are bound.
 */
package com.syberel.srv.ipran.testcase.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class GetRmuidInput {

    /**
     * Starts empty, so a body without "rmuid-values" yields an empty list rather than null.
     */
    @JsonProperty("rmuid-values")
    private List<String> rmuidValues = new ArrayList<>();

    @JsonProperty("rmuid-values")
    public List<String> getRmuidValues() {
        return rmuidValues;
    }

    @JsonProperty("rmuid-values")
    public void setRmuidValues(List<String> rmuidValues) {
        this.rmuidValues = rmuidValues;
    }
}
