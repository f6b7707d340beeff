/*
 * Fetches traffic records for the request's VPN type and time window and returns them, serialized
 * to JSON, as a SUCCESS result.
 */
package com.syberel.ifit.srv6;

import com.syberel.ifit.config.util.Srv6DashBoardUtil;
import com.syberel.ifit.task.ITaskProcesser;
import com.syberel.ifit.task.TaskParam;
import com.syberel.ifit.task.TaskResult;
import com.syberel.ifit.task.TaskResultType;
import com.syberel.sqmipranservice.model.Srv6DashBoardResp;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;

public class Top5TrafficTask implements ITaskProcesser<TaskParam, String> {

    /**
     * 任务执行
     *
     * @param taskParam 任务参数
     * @return 返回业务统计结果
     */
    @Override
    public TaskResult<String> taskExecute(TaskParam taskParam) {
        Srv6DashBoardUtil srv6DashBoardUtil = new Srv6DashBoardUtil();
        // Unlike the bandwidth task, the whole list from the query is serialized without cutting
        // it to five.
        List<Srv6DashBoardResp> srv6TrafficList = srv6DashBoardUtil.queryFromDruid(
                taskParam.getRequest().getVpnType(), taskParam.getRequest().getStartTime(),
                taskParam.getRequest().getEndTime(), "Traffic");
        return new TaskResult<String>(TaskResultType.SUCCESS, JsonUtil.toJson(srv6TrafficList), "Top5TrafficTask");
    }
}
