/*
 * REST paths for listing all accessed controllers or fetching one by its {instanceId} placeholder.
 */
package com.huawei.sqm.southapi.qry.setting;

public interface UrlDefine {
    /**
     * 查询所有连接的控制器条目
     */
    String QRY_ALL_SYSTEM_INFO = "/rest/system-access/v1/accesspoint/instances";

    /**
     * 查询指定控制器条目
     */
    String QRY_SYSTEM_INFO = "/rest/system-access/v1/accesspoint/instance/{instanceId}";
}
