/*
 * Jackson-bound entry pairing a timestamp with its NewModelRow rows. Extra JSON fields are
 * ignored.
 */
package com.syberel.ifit.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewModelResult {

    @JsonProperty("time")
    private Long time;
    @JsonProperty("rows")
    private List<NewModelRow> rows = new ArrayList<>();

    public Long getTime() {
        return time;
    }

    public List<NewModelRow> getRows() {
        return rows;
    }

    @JsonProperty("time")
    public void setTime(Long time) {
        this.time = time;
    }

    @JsonProperty("rows")
    public void setRows(List<NewModelRow> rows) {
        this.rows = rows;
    }

}
