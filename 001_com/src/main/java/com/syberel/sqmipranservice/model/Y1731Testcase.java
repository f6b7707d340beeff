/*
 * Testcase bean that links a source and a sink TestcaseEndpoint with a
 * Y1731TestcaseServiceOamParam, an alias and a testcase id.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Y1731Testcase {
    private String aliasName;
    private Y1731TestcaseServiceOamParam serviceOamParam;
    private TestcaseEndpoint sinkEndpoint1731;
    private TestcaseEndpoint sourceEndpoint1731;
    private String testcaseId;
}
