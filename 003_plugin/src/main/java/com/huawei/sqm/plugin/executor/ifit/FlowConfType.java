/*
 * Numeric type ids of the three base-station flow configuration kinds, exposed through getTypeId.
 */
package com.huawei.sqm.plugin.executor.ifit;

public enum FlowConfType {
    BS_DYNAMIC_FLOW(0), BS_STATIC_FLOW(1), BS_STATIC_EXPAND_FLOW(2);
    private final int typeId;

    FlowConfType(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }
}
