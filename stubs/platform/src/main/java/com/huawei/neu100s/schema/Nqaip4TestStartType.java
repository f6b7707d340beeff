/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4TestStartType (generated from the device's edit-config
 * schema): how an NQA test schedule starts or stops it.
 */
package com.huawei.neu100s.schema;

public enum Nqaip4TestStartType {
    NOW,
    AT,
    DELAY,
    STOP
}
