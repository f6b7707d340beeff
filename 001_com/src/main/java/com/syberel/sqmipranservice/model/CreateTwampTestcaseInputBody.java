/*
 * Lists the TWAMP testcases to create, bound to the JSON key twamp-test-cases.
 */
package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class CreateTwampTestcaseInputBody {
    @JsonProperty("twamp-test-cases")
    private List<TwampTestcase> twampTestCases;
}
