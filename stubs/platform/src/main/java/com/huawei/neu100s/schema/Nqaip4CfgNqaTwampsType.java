/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4CfgNqaTwampsType (generated from the device's edit-config
 * schema): the list of TWAMP tests.
 */
package com.huawei.neu100s.schema;

import java.util.ArrayList;
import java.util.List;

public class Nqaip4CfgNqaTwampsType {
    private List<Nqaip4CfgNqaTwampType> nqaTwamp = new ArrayList<>();

    public List<Nqaip4CfgNqaTwampType> getNqaTwamp() {
        return nqaTwamp;
    }
}
