/*
 * Tracks one monitoring run: per-resource-type maps of indicator ids, periods and resources, plus
 * an aggregate of per-resource operation results. Each result added goes into the aggregate and,
 * when a listener is set, also to the listener one resource at a time. setFinish flags the
 * aggregate and then tells the listener.
 */
package com.syberel.srv.network.monitor.model;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.ResOperResult;
import com.huawei.sqm.platform.inv.EnumResType;
import com.syberel.cbb.common.async.IResultListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 监控任务
 */
@Data
public class MonitorTask {
    /**
     * The counter is shared by all tasks, so the first task gets id 1 and later ones larger ids,
     * even across threads.
     */
    private static final AtomicLong IDGEN = new AtomicLong();

    /**
     * 监控任务id
     */
    private final long id = IDGEN.incrementAndGet();

    /**
     * 监控任务开始时间
     */
    private final long startTime = System.currentTimeMillis();

    /**
     * 监控任务包含的操作结果
     */
    private final ResOperResult<ResInfo> totalOperResult = new ResOperResult<>();

    /**
     * 资源类型对应的采集要素映射
     */
    private Map<EnumResType, List<Long>> resType2EmsIndis = new HashMap<>();

    /**
     * 资源类型对应的采集周期映射
     */
    private Map<EnumResType, Integer> resType2Period = new HashMap<>();

    /**
     * 资源类型对应的资源映射
     */
    private Map<EnumResType, Collection<ResInfo>> resType2Ress = new HashMap<>();

    /**
     * 监控执行结果监听器
     */
    private IResultListener<ResInfo, OperationResult> resultListener;

    /**
     * A second call for the same resource type replaces the earlier entry; the other two add
     * methods behave the same way.
     */
    public void addResType2EmsIndis(EnumResType resType, List<Long> emsIds) {
        this.resType2EmsIndis.put(resType, emsIds);
    }

    public void addResType2Period(EnumResType resType, int period) {
        this.resType2Period.put(resType, period);
    }

    public void addResType2Ress(EnumResType resType, Collection<ResInfo> resInfos) {
        this.resType2Ress.put(resType, resInfos);
    }

    /**
     * 标记当前任务已完成
     */
    public void setFinish() {
        totalOperResult.setFinish(true);
        if (null != this.resultListener) {
            this.resultListener.finish();
        }
    }

    public void addResults(Collection<ResInfo> infos, OperationResult operResult) {
        if (CollectionUtils.isEmpty(infos)) {
            return;
        }
        // The whole batch is stored with one shared result, while the listener gets one call per
        // resource.
        totalOperResult.addResult(infos, operResult);
        if (null != this.resultListener) {
            for (ResInfo resInfo : infos) {
                this.resultListener.addOperResult(resInfo, operResult);
            }
        }
    }

    /**
     * Passes operResult on only for resources whose isSuccess is still true; if A is true and B is
     * false, only A is recorded.
     */
    public void addResultsIfNoError(Collection<ResInfo> infos, OperationResult operResult) {
        if (CollectionUtils.isEmpty(infos)) {
            return;
        }
        // Filtering a copy leaves the caller's collection unchanged; if every entry is dropped,
        // addResults stops at its empty check.
        List<ResInfo> noErrorResInfos = new ArrayList<>(infos);
        noErrorResInfos.removeIf(resInfo -> !this.totalOperResult.isSuccess(resInfo));
        addResults(noErrorResInfos, operResult);
    }

    public void addResult(ResInfo resInfo, OperationResult operResult) {
        if (null == resInfo) {
            return;
        }
        totalOperResult.addResult(resInfo, operResult);
        if (null != this.resultListener) {
            this.resultListener.addOperResult(resInfo, operResult);
        }
    }

    /**
     * Both queries read the aggregate, so they see results from every add method.
     */
    public boolean isSuccess(ResInfo resInfo) {
        return totalOperResult.isSuccess(resInfo);
    }

    public OperationResult getResult(ResInfo resInfo) {
        return totalOperResult.getResult(resInfo);
    }
}
