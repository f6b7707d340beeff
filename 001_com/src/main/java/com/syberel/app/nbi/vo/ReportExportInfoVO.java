/*
 * Holds an array of test types and copies it on both set and get, so callers never share the
 * stored array. get returns an empty array while nothing is set, and a null passed to the setter
 * is ignored, so the previous value stays.
 */
package com.syberel.app.nbi.vo;

import com.huawei.sqm.common.EnumTestType;

import java.util.Arrays;

public class ReportExportInfoVO {

    private EnumTestType[] testTypeArray;

    public EnumTestType[] getTestTypeArray() {
        if(testTypeArray == null){
            return new EnumTestType[0];
        }
        return Arrays.copyOf(testTypeArray, testTypeArray.length);
    }

    public void setTestTypeArray(EnumTestType[] testTypeArray) {
        if (testTypeArray != null){
            this.testTypeArray = Arrays.copyOf(testTypeArray, testTypeArray.length);
        }
    }
}
