/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4CfgBasicTestSchType (generated from the device's edit-config
 * schema): the schedule (start or stop) of an NQA test.
 */
package com.huawei.neu100s.schema;

import lombok.Data;

@Data
public class Nqaip4CfgBasicTestSchType {
    private EditOperation operation;

    private Nqaip4TestIndexType testIndex;

    private Nqaip4TestStartType startType;

    private Boolean onDemand;
}
