/*
 * Operations a test case can undergo, stored in TaskOperationCache.operate.
 */
package com.syberel.y1731.model;

public enum TestCaseOperation {
    CREATE, START,STOP,DELETE
    ,RECONFIG
}
