/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4CfgNqaIcmpJittersType (generated from the device's edit-config
 * schema): the list of ICMP jitter tests.
 */
package com.huawei.neu100s.schema;

import java.util.ArrayList;
import java.util.List;

public class Nqaip4CfgNqaIcmpJittersType {
    private List<Nqaip4CfgNqaIcmpJitterType> nqaIcmpJitter = new ArrayList<>();

    public List<Nqaip4CfgNqaIcmpJitterType> getNqaIcmpJitter() {
        return nqaIcmpJitter;
    }
}
