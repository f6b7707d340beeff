package com.huawei.sqm.network.test;

import com.huawei.sqm.persistence.SqmEntity;
import com.huawei.sqm.persistence.SqmId;

import lombok.Data;

/**
 * An event monitor: a view of tests watched against thresholds over a time window.
 */
@SqmEntity
@Data
public class EventMonitor {
    @SqmId
    private long viewID;

    private String viewName;

    private long flowViewID;

    private long starttime;

    private long endtime;

    private int sceneType;

    private String nodeID;

    private int nonAlarmResCount;
}
