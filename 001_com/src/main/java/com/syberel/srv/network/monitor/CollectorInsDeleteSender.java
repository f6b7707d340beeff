/*
 * Delete variant of the collector sender: it posts to the resource type's …/status/delete URL with
 * operation type delete, and treats collector error code 2 as already deleted rather than failed.
 */
package com.syberel.srv.network.monitor;

import com.huawei.sqm.platform.inv.EnumResType;

/**
 * 发送删除实例
 */
public class CollectorInsDeleteSender extends CollectorInsAbstractSender {
    private static final String TYPE_DELETE = "delete";

    // 表示OT平台进行操作的时候已经成功删除了
    private static final int ALREADY_DELETE_ERR_CODE = 2;

    @Override
    protected String getUrl(EnumResType resType) {
        return "/utraffic/instance/restype/" + resType.getEmsResTypeID() + "/status/" + TYPE_DELETE;
    }

    @Override
    protected String getOperationType() {
        return TYPE_DELETE;
    }

    @Override
    protected int getDoneErrorCode() {
        return ALREADY_DELETE_ERR_CODE;
    }

}
