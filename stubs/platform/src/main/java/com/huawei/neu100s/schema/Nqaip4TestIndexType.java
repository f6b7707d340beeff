/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4TestIndexType (generated from the device's edit-config
 * schema): the index (admin name and test name) of an NQA test.
 */
package com.huawei.neu100s.schema;

import lombok.Data;

@Data
public class Nqaip4TestIndexType {
    private String adminName;

    private String testName;
}
