/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.Nqaip4CfgNqaip4Type (generated from the
 * device's edit-config schema): the NQAIP4 container, whose children are the test lists and schedules.
 */
package com.huawei.neu100s.schema;

import java.util.ArrayList;
import java.util.List;

public class Nqaip4CfgNqaip4Type {
    private String contentVersion;

    private List<Object> nqaDeleteAllOrNqaip4OrBasicTestSchs = new ArrayList<>();

    public String getContentVersion() {
        return contentVersion;
    }

    public void setContentVersion(String contentVersion) {
        this.contentVersion = contentVersion;
    }

    public List<Object> getNqaDeleteAllOrNqaip4OrBasicTestSchs() {
        return nqaDeleteAllOrNqaip4OrBasicTestSchs;
    }
}
