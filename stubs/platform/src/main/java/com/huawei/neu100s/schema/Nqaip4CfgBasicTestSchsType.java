/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4CfgBasicTestSchsType (generated from the device's edit-config
 * schema): the list of NQA test schedules.
 */
package com.huawei.neu100s.schema;

import java.util.ArrayList;
import java.util.List;

public class Nqaip4CfgBasicTestSchsType {
    private List<Nqaip4CfgBasicTestSchType> basicTestSch = new ArrayList<>();

    public List<Nqaip4CfgBasicTestSchType> getBasicTestSch() {
        return basicTestSch;
    }
}
