package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Input of the open-API start, stop, delete and query-status operations: the test case type and ids.
 */
@Data
public class TestcaseIdsInputBody {
    @JsonProperty("testcase-type")
    private TestcaseTypeEnum testcaseType;

    @JsonProperty("testcase-ids")
    private TestcaseIdsObject testcaseIds;

    public enum TestcaseTypeEnum {
        twampsender,
        twampreflector,
        y1731,
        ifit;
    }
}
