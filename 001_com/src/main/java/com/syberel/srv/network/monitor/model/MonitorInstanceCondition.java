/*
 * Carries the filters for querying collection instances, with paging and sorting settings and
 * optional lists of resource UUIDs and element ids. The scalar filters are strings, unlike the
 * typed fields of MonitorInstance.
 */
package com.syberel.srv.network.monitor.model;

import java.util.List;

import lombok.Data;

/**
 * curPage and numPerpage are primitive ints, so they read 0 when a request omits them, while every
 * other field stays null.
 */
@Data
public class MonitorInstanceCondition {
    /**
     * 采集实例短名称
     */
    private String showName;

    /**
     * 网元名称
     */
    private String neName;

    /**
     * 网元id
     */
    private String neId;

    /**
     * 网元ip
     */
    private String neIp;

    /**
     * 资源类型
     * {@link com.huawei.sqm.platform.inv.EnumResType}
     */
    private String resType;

    /**
     * 采集类型
     * {@link EnumCollectType}
     */
    private String collectType;

    /**
     * 采集周期
     */
    private String period;

    /**
     * 采集实例状态：1：running；0：stopped
     */
    private String status;

    /**
     * 排序字段
     */
    private String sortBy;

    /**
     * 排序方向
     */
    private String direction;

    /**
     * 当前页
     */
    private int curPage;

    /**
     * 每页显示数据条目
     */
    private int numPerpage;

    /**
     * 资源UUID集合
     */
    private List<String> uuidList;

    /**
     * 网元id集合
     */
    private List<Long> devIdList;
}
