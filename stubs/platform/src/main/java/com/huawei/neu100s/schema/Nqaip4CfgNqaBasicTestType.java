/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4CfgNqaBasicTestType (generated from the device's edit-config
 * schema): an NQA test entry (used to delete a test).
 */
package com.huawei.neu100s.schema;

import lombok.Data;

@Data
public class Nqaip4CfgNqaBasicTestType {
    private EditOperation operation;

    private Nqaip4TestIndexType testIndex;
}
