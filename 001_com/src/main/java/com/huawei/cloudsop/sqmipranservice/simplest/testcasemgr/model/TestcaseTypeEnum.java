package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model;

/**
 * 用例类型
 */
public enum TestcaseTypeEnum {

    /**
     * twamp发送测试用例
     */
    TWAMPSENDER,

    /**
     * twamp反射端测试用例
     */
    TWAMPREFLECTOR,

    /**
     * Y1731 测试用例
     */
    Y1731,

    /**
     * ifit 测试用例
     */
    IFIT;

}
