/*
 * Status of one test case: failed, notfound, running or stopped, with the lower-case names used as
 * they stand.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class TestcaseStatusObject {
    private String testcaseId;
    private TestcaseStatusEnum testcaseStatus;

    public enum TestcaseStatusEnum {
        failed,
        notfound,
        running,
        stopped;
    }
}
