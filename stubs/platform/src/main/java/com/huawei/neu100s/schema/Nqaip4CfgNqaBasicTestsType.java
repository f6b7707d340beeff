/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4CfgNqaBasicTestsType (generated from the device's edit-config
 * schema): the list of NQA test entries.
 */
package com.huawei.neu100s.schema;

import java.util.ArrayList;
import java.util.List;

public class Nqaip4CfgNqaBasicTestsType {
    private List<Nqaip4CfgNqaBasicTestType> nqaBasicTest = new ArrayList<>();

    public List<Nqaip4CfgNqaBasicTestType> getNqaBasicTest() {
        return nqaBasicTest;
    }
}
