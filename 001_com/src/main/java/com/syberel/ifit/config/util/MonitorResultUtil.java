package com.syberel.ifit.config.util;

import com.syberel.sqmipranservice.model.AutoMonitorInstanceRsp;
import com.syberel.ifit.config.pool.model.ResultInfo;
import com.syberel.ifit.config.pool.model.ResultPara;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 监控结果封装
 *
 */
@Component
public class MonitorResultUtil {
    /**
     * 添加错误信息
     *
     * @param totalRsp 总返回
     * @param errorMsg 错误信息
     */
    public void addErrorMsg(AutoMonitorInstanceRsp totalRsp, String errorMsg) {
        ResultPara resultPara = new ResultPara();
        resultPara.setDesc(errorMsg);
        // Appends to the existing result list. Without a ResultInfo, the message is dropped.
        if (totalRsp.getResultInfo() != null) {
            totalRsp.getResultInfo().getResultPara().add(resultPara);
        }
    }

    /**
     * 添加错误信息
     *
     * @param totalRsp 总返回
     * @param flowIds 流ID列表
     * @param desc 错误信息
     */
    public void addErrorInfo(AutoMonitorInstanceRsp totalRsp, List<String> flowIds, String desc) {
        ResultInfo resultInfo = new ResultInfo();
        ResultPara resultPara = new ResultPara();
        resultPara.setDesc(desc);
        resultPara.setObjectId(flowIds.toString());
        // Replaces any earlier ResultInfo with a single-entry list that a later
        // addErrorMsg on this response can append to. objectId holds the list text, for example [f1, f2].
        resultInfo.setResultPara(new ArrayList<>(Collections.singletonList(resultPara)));
        totalRsp.setResultInfo(resultInfo);
    }
}
