/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4CfgNqaIcmpTracesType (generated from the device's edit-config
 * schema): the list of ICMP trace tests.
 */
package com.huawei.neu100s.schema;

import java.util.ArrayList;
import java.util.List;

public class Nqaip4CfgNqaIcmpTracesType {
    private List<Nqaip4CfgNqaIcmpTraceType> nqaIcmpTrace = new ArrayList<>();

    public List<Nqaip4CfgNqaIcmpTraceType> getNqaIcmpTrace() {
        return nqaIcmpTrace;
    }
}
