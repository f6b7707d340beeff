package com.syberel.srv.ipran.collector;

/**
 * 资源同步处理器
 *
 */
public interface ResSyncHandler {

    /**
     * 同步资源数据
     *
     * @param syncTask 同步任务
     */
    void sync(InvSyncTask syncTask);

    /**
     * 支持的资源类型
     *
     * @return 资源类型
     */
    EnumInvResType supportInvResType();

}
