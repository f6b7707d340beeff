/*
 * Wraps a single TaskInfoOut in the output field, behind a plain getter and setter.
 */
package com.huawei.sqm.srv.ipran.collector.leasedlinemodel;

public class FileProgressOut {
    private TaskInfoOut output;

    public TaskInfoOut getOutput() {
        return this.output;
    }

    public void setOutput(TaskInfoOut output) {
        this.output = output;
    }
}
