/*
 * Jackson-bound top-level response holding a count and a list of NewModelResult entries. Unknown
 * JSON properties are skipped rather than failing the parse.
 */
package com.syberel.ifit.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewModelResponse {

    @JsonProperty("total")
    private Long total;

    @JsonProperty("resultSet")
    private List<NewModelResult> resultSet = new ArrayList<>();

    public Long getTotal() {
        return total;
    }

    public List<NewModelResult> getResultSet() {
        return resultSet;
    }

    @JsonProperty("total")
    public void setTotal(Long total) {
        this.total = total;
    }

    @JsonProperty("resultSet")
    public void setResultSet(List<NewModelResult> resultSet) {
        this.resultSet = resultSet;
    }

}
