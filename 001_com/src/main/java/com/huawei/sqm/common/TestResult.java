package com.huawei.sqm.common;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.Data;

/**
 * A result of a test. The JSON form names its concrete class in "@class".
 */
@Data
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class",
    defaultImpl = TestResult.class)
public class TestResult {
    private long testId;

    private EnumTestType testType;
}
