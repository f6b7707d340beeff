/*
 * Fetches bandwidth records for the request's VPN type and time window and returns the first five,
 * serialized to JSON, as a SUCCESS result.
 */
package com.syberel.ifit.srv6;

import com.syberel.ifit.config.util.Srv6DashBoardUtil;
import com.syberel.ifit.task.ITaskProcesser;
import com.syberel.ifit.task.TaskParam;
import com.syberel.ifit.task.TaskResult;
import com.syberel.ifit.task.TaskResultType;
import com.syberel.sqmipranservice.model.Srv6DashBoardResp;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class Top5BandWidthTask implements ITaskProcesser<TaskParam, String> {
    private static final int TOP_SIZE = 5;

    /**
     * 任务执行
     *
     * @param taskParam 任务参数
     * @return 返回业务统计结果
     */
    @Override
    public TaskResult<String> taskExecute(TaskParam taskParam) {
        Srv6DashBoardUtil srv6DashBoardUtil = new Srv6DashBoardUtil();
        List<Srv6DashBoardResp> srv6BandWidthList = srv6DashBoardUtil.queryFromDruid(
                taskParam.getRequest().getVpnType(), taskParam.getRequest().getStartTime(),
                taskParam.getRequest().getEndTime(), "BandWidth");
        // The first five are taken in the order the query returns them; no sorting is done here. A
        // list of fewer than five is kept as it is. Copying the subList means the result does not
        // hold a view into the larger list. Example: eight records give indices 0 to 4.
        srv6BandWidthList = srv6BandWidthList.size() < TOP_SIZE ? srv6BandWidthList
                : new ArrayList<>(srv6BandWidthList.subList(0, TOP_SIZE));
        return new TaskResult<String>(TaskResultType.SUCCESS, JsonUtil.toJson(srv6BandWidthList),
                "Top5BandWidthTask");
    }
}
