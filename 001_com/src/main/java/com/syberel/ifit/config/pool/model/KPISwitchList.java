/*
 * Wraps a batch of KPISwitch entries under the key inputList; the list starts empty.
 */
package com.syberel.ifit.config.pool.model;

import java.util.ArrayList;
import java.util.List;

public class KPISwitchList {

    List<KPISwitch> inputList = new ArrayList<>();

    public List<KPISwitch> getInputList() {
        return this.inputList;
    }

    public void setInputList(List<KPISwitch> inputList) {
        this.inputList = inputList;
    }

}
