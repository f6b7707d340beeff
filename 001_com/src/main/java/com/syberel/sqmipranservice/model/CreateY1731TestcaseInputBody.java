/*
 * Lists the Y1731 testcases to create, bound to the JSON key y1731-testcases.
 */
package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class CreateY1731TestcaseInputBody {
    @JsonProperty("y1731-testcases")
    private List<Y1731Testcase> y1731Testcases;
}
