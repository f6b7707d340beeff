/*
 * Create variant of the collector sender: it posts to the resource type's …/status/create URL with
 * operation type create, and treats collector error code 5 as already created rather than failed.
 */
package com.syberel.srv.network.monitor;

import com.huawei.sqm.platform.inv.EnumResType;

/**
 * 发送预创建实例
 */
public class CollectorInsCreateSender extends CollectorInsAbstractSender {
    private static final String TYPE_CREATE = "create";

    // 表示OT平台进行操作的时候已经成功创建了
    private static final int ALREADY_CREATE_ERR_CODE = 5;

    @Override
    protected int getDoneErrorCode() {
        return ALREADY_CREATE_ERR_CODE;
    }

    @Override
    protected String getUrl(EnumResType resType) {
        return "/utraffic/instance/restype/" + resType.getEmsResTypeID() + "/status/" + TYPE_CREATE;
    }

    @Override
    protected String getOperationType() {
        return TYPE_CREATE;
    }
}
