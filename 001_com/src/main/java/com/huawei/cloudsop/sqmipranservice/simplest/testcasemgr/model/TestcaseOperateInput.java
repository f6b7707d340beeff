/*
 * Holds one testcase operation request as read from JSON: the operation, the testcase type, a
 * testcase list for each kind and the ids to act on. Validation cascades into every list element
 * and the ids object, and both enum fields must be present.
 */
package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syberel.sqmipranservice.model.IfitTestcase;
import com.syberel.sqmipranservice.model.TestcaseIdsObject;
import com.syberel.sqmipranservice.model.TwampTestcase;
import com.syberel.sqmipranservice.model.Y1731Testcase;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * 用例对象
 */
public class TestcaseOperateInput {
    /**
     * Each list starts empty, so a request that omits its key yields an empty list rather than
     * null; an explicit JSON null or a setter call can still make it null.
     */
    @Valid
    @JsonProperty("twamp-test-cases")
    private List<TwampTestcase> twampTestCases = new ArrayList<>();

    @Valid
    @JsonProperty("y1731-testcases")
    private List<Y1731Testcase> y1731Testcases = new ArrayList<>();

    @Valid
    @JsonProperty("ifit-testcases")
    private List<IfitTestcase> ifitTestcases = new ArrayList<>();

    /**
     * Required, so validation fails when the request has no operate-type.
     */
    @NotNull
    @JsonProperty("operate-type")
    private OperateTypeEnum operateType;

    /**
     * Required, and Jackson accepts only the names declared in TestcaseTypeEnum.
     */
    @NotNull
    @JsonProperty("testcase-type")
    private TestcaseTypeEnum testcaseType;

    /**
     * Not marked NotNull, so a request may leave it out and this stays null.
     */
    @Valid
    @JsonProperty("testcase-ids")
    private TestcaseIdsObject testcaseIds;

    /**
     * twampTestCases
     */
    @JsonProperty("twamp-test-cases")
    public List<TwampTestcase> getTwampTestCases() {
        // Returns the list itself, so changes the caller makes to it show up in this object.
        return twampTestCases;
    }

    /**
     * twampTestCases
     */
    public void setTwampTestCases(List<TwampTestcase> twampTestCases) {
        // Stores the given list reference without copying it.
        this.twampTestCases = twampTestCases;
    }

    /**
     * Y1731Testcases
     */
    @JsonProperty("y1731-testcases")
    public List<Y1731Testcase> getY1731Testcases() {
        return y1731Testcases;
    }

    /**
     * Y1731Testcases
     */
    public void setY1731Testcases(List<Y1731Testcase> y1731Testcases) {
        this.y1731Testcases = y1731Testcases;
    }

    /**
     * ifitTestcases
     */
    @JsonProperty("ifit-testcases")
    public List<IfitTestcase> getIfitTestcases() {
        return ifitTestcases;
    }

    /**
     * ifitTestcases
     */
    public void setIfitTestcases(List<IfitTestcase> ifitTestcases) {
        this.ifitTestcases = ifitTestcases;
    }

    /**
     * operate type
     */
    @JsonProperty("operate-type")
    public OperateTypeEnum getOperateType() {
        return operateType;
    }

    /**
     * operate type
     */
    public void setOperateType(OperateTypeEnum operateType) {
        this.operateType = operateType;
    }

    /**
     * testcaseType
     */
    @JsonProperty("testcase-type")
    public TestcaseTypeEnum getTestcaseType() {
        return testcaseType;
    }

    /**
     * testcaseType
     */
    public void setTestcaseType(TestcaseTypeEnum testcaseType) {
        this.testcaseType = testcaseType;
    }

    /**
     * testcaseIds
     */
    @JsonProperty("testcase-ids")
    public TestcaseIdsObject getTestcaseIds() {
        return testcaseIds;
    }

    /**
     * testcaseIds
     */
    public void setTestcaseIds(TestcaseIdsObject testcaseIds) {
        this.testcaseIds = testcaseIds;
    }
}
