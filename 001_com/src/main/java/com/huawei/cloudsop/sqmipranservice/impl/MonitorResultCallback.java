/*
 * Collects the per-resource results of an asynchronous monitor operation into one shared
 * ResOperResult. The constructor indexes the given UpperLayerResInfo objects by DsrcResID. Each
 * addOperResult callback maps the reported ResInfo back to its UpperLayerResInfo and records the
 * result there, and finish marks the aggregate as complete.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.ResOperResult;
import com.huawei.sqm.network.monitor.UpperLayerResInfo;
import com.syberel.cbb.common.async.IResultListener;
import com.syberel.srv.network.monitor.model.ResInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 回调接口实现类
 */
public class MonitorResultCallback implements IResultListener<ResInfo, OperationResult> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorResultCallback.class);

    private final ResOperResult<UpperLayerResInfo> totalOperResults;

    /**
     * Keyed by DsrcResID; if two pwInfos share an ID, the later one in the collection replaces the
     * earlier.
     */
    private final Map<String, UpperLayerResInfo> dsrcResID2pwInfos = new HashMap<>(0);

    public MonitorResultCallback(ResOperResult<UpperLayerResInfo> operResult, Collection<UpperLayerResInfo> pwInfos) {
        this.totalOperResults = operResult;
        for (UpperLayerResInfo pwInfo : pwInfos) {
            dsrcResID2pwInfos.put(pwInfo.getDsrcResID(), pwInfo);
        }
    }

    // 添加任务执行结果
    @Override
    public void addOperResult(ResInfo resInfo, OperationResult operResult) {
        // 回调时根据 DsrcResID，从map中拿到对应的pw对象
        UpperLayerResInfo pwInfo = dsrcResID2pwInfos.get(resInfo.getDsrcResID());

        // A result for a resource that was not in the constructor collection is logged and
        // dropped, so it never reaches the aggregate.
        if (null == pwInfo) {
            LOGGER.error("add oper result get UpperLayerResInfo null.{}", resInfo);
            return;
        }
        totalOperResults.addResult(pwInfo, operResult);
    }

    // 任务状态设置为执行完成
    @Override
    public void finish() {
        totalOperResults.setFinish(true);
    }
}
