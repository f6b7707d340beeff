/*
 * Immutable pair of the dashboard request and an extra string parameter, handed unchanged to a
 * processor's taskExecute.
 */
package com.syberel.ifit.task;

import com.syberel.sqmipranservice.model.Srv6DashBoardReq;

/**
 * 子任务参数
 *
 */
public class TaskParam {

    /**
     * VpnStatisticsTask reads the start time and the VPN type from this request.
     */
    private final Srv6DashBoardReq request;

    /** 默认参数 */
    private final String selfParam;

    public TaskParam(final Srv6DashBoardReq request, final String selfParam) {
        this.request = request;
        this.selfParam = selfParam;
    }

    public Srv6DashBoardReq getRequest() {
        return request;
    }

    public String getSelfParam() {
        return selfParam;
    }
}
