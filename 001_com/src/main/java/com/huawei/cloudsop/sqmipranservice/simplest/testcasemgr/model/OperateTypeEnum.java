/*
 * Lists the operations a testcase request can ask for.
 */
package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model;

/**
 * 用例操作类型
 */
public enum OperateTypeEnum {

    CREATE,

    DELETE,

    START,

    STOP,

    QUERY

}
