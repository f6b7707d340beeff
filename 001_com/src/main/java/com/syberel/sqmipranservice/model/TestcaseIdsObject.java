/*
 * The list of test case ids that a request acts on.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class TestcaseIdsObject {
    private List<String> testcaseId;
}
