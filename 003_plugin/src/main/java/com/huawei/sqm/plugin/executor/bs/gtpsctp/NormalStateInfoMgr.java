/*
 * Keeps, for each key, the state left by the previous period in Guava caches split by Spark
 * partition id: head and tail perf lists, a business key and a traffic rate. The update methods
 * load or create an entry and overwrite one field. getBk and getTrafficRate only read entries that
 * already exist. fillFromHistoryIfNeed uses the cached heads and tails to classify the current
 * flow's path type, to recover missing heads or tails into its historical lists, or to flag
 * head/tail changes. The comparison sees whatever updateHeadTail last stored for that key in the
 * same partition.
 */
package com.huawei.sqm.plugin.executor.bs.gtpsctp;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.bs.EnumPathType;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.perf.EnumChange;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.spark.TaskContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("AlibabaUndefineMagicConstant")
public final class NormalStateInfoMgr<P, B, R extends RawPerf> {
    private static final Logger LOGGER = LoggerFactory.getLogger(NormalStateInfoMgr.class);
    private static final int TIME_OUT_MINS = 30;
    /**
     * One cache per partition id, so tasks for different partitions in the same executor never
     * share entries. The concurrent map guards creation of the per-partition caches.
     */
    private final Map<Integer, LoadingCache<P, StateInfo<B, R>>> executorCache = new ConcurrentHashMap<>();

    /**
     * 更新头尾节点
     *
     * @param pk        分区key
     * @param headPerfs 头节点list
     * @param tailPerfs 尾节点list
     */
    public void updateHeadTail(P pk, List<R> headPerfs, List<R> tailPerfs) {
        // The chained setters return the StateInfo itself (chain accessors), so heads and tails
        // are replaced together on the same cached entry.
        getOrLoadStateInfo(pk).setHeads(headPerfs).setTails(tailPerfs);
    }

    /**
     * 从缓存中获取已有的信息，没有则重新创建
     *
     * @param pk pk
     * @return StateInfo
     */
    private StateInfo<B, R> getOrLoadStateInfo(P pk) {
        try {
            // The get call creates an empty StateInfo through the loader when the key is absent. A
            // loader failure is rethrown unchecked.
            return getPartitionCache().get(pk);
        } catch (ExecutionException e) {
            throw new IllegalStateException("get or create from cache error", e);
        }
    }

    /**
     * 按分区取缓存，不存在则初始化
     *
     * @return LoadingCache<P, StateInfo>
     */
    private LoadingCache<P, StateInfo<B, R>> getPartitionCache() {
        // This must run inside a Spark task, since the partition id comes from TaskContext.get().
        // Entries expire 30 minutes after their last read or write, and each removal is logged
        // with its key.
        return executorCache.computeIfAbsent(TaskContext.get().partitionId(), partitionId -> CacheBuilder.newBuilder()
                .initialCapacity(8000)
                .expireAfterAccess(TIME_OUT_MINS, TimeUnit.MINUTES)
                .removalListener(removalNotification ->
                        LOGGER.warn("{} stateinfo time out", removalNotification.getKey()))
                .build(new CacheLoader<P, StateInfo<B, R>>() {
                    @Override
                    public StateInfo<B, R> load(P partitionKey) {
                        return new StateInfo<>();
                    }
                }));
    }

    /**
     * 更新业务key
     *
     * @param pk 分区key
     * @param bk 业务key
     */
    public void updateBusinessKey(P pk, B bk) {
        getOrLoadStateInfo(pk).setBusinessKey(bk);
    }

    /**
     * 更新流量速率
     *
     * @param pk          分区key
     * @param trafficRate 流量速率
     */
    public void updateTrafficRate(P pk, double trafficRate) {
        getOrLoadStateInfo(pk).setTrafficRate(trafficRate);
    }

    /**
     * 获取业务key
     *
     * @param pk 分区key
     * @return 业务key
     */
    public Optional<B> getBk(P pk) {
        // getIfPresent never creates an entry, so an unknown key yields an empty Optional instead
        // of a blank StateInfo.
        return Optional.ofNullable(getPartitionCache().getIfPresent(pk)).map(StateInfo::getBusinessKey);
    }

    /**
     * 流量速率
     *
     * @param pk 分区key
     * @return 流量速率
     */
    public Double getTrafficRate(P pk) {
        return Optional.ofNullable(getPartitionCache().getIfPresent(pk))
                .map(StateInfo::getTrafficRate).orElse(null);
    }

    /**
     * 从历史数据中恢复头尾上一周期点
     *
     * @param pk   key
     * @param flow 当前flow
     * @return 是否找到
     */
    public boolean fillFromHistoryIfNeed(P pk, Flow<R> flow) {
        // A flow with neither heads nor tails is only logged and reported as handled (true). Its
        // path type and historical lists are left unset.
        if (flow.getHeads().isEmpty() && flow.getTails().isEmpty()) {
            Funs.warnLogMsgWithFlowKeyOrIdAndPeriod(LOGGER, "not head and no tail");
            return true;
        }
        StateInfo<B, R> preStateInfo = getPartitionCache().getIfPresent(pk);

        // Exactly one branch runs. No heads tries to recover heads. Heads present but no tails
        // tries to recover tails. Both present means a full path, compared against the cache.
        if (flow.getHeads().isEmpty()) {
            return tryFillHead(flow, preStateInfo);
        } else if (flow.getTails().isEmpty()) {
            return tryFillTail(flow, preStateInfo);
        } else {
            fillPathAndChangeType(flow, preStateInfo);
            return true;
        }

    }

    /**
     * 尝试填充头节点
     *
     * @param flow         当前flow
     * @param preStateInfo 流的状态信息
     * @return boolean
     */
    private boolean tryFillHead(Flow<R> flow, StateInfo<B, R> preStateInfo) {
        // The path type is set before the cache lookup, so it is recorded even when recovery
        // fails. One tail gives NO_HEAD_ONE_TAIL, and zero or several tails give
        // NO_HEAD_MULTI_TAIL.
        flow.setPathType(flow.getTails().size() == 1 ? EnumPathType.NO_HEAD_ONE_TAIL :
                EnumPathType.NO_HEAD_MULTI_TAIL);
        if (preStateInfo == null || CollectionUtils.isEmpty(preStateInfo.getHeads())) {
            Funs.warnLogMsgWithFlowKeyOrIdAndPeriod(LOGGER, "not find head from cache");
            return false;
        } else {
            flow.setHistoricalHeads(preStateInfo.getHeads());
            Funs.warnLogMsgWithFlowKeyOrIdAndPeriod(LOGGER, "find head from cache");
            return true;
        }
    }

    /**
     * 尝试填充尾节点
     *
     * @param flow         当前flow
     * @param preStateInfo 流的状态信息
     * @return boolean
     */
    private boolean tryFillTail(Flow<R> flow, StateInfo<B, R> preStateInfo) {
        flow.setPathType(EnumPathType.ONE_HEAD_NO_TAIL);
        // Returns false when there is no cached entry or its tails are null or empty. The flow
        // then has no historical tails to fall back on.
        if (preStateInfo == null || CollectionUtils.isEmpty(preStateInfo.getTails())) {
            Funs.warnLogMsgWithFlowKeyOrIdAndPeriod(LOGGER, "not find tail from cache");
            return false;
        } else {
            flow.setHistoricalTails(preStateInfo.getTails());
            Funs.warnLogMsgWithFlowKeyOrIdAndPeriod(LOGGER, "find tails from cache");
            return true;
        }
    }

    /**
     * 填充路径类型和节点是否发生变化
     *
     * @param flow         当前flow
     * @param preStateInfo 流的状态信息
     */
    private void fillPathAndChangeType(Flow<R> flow, StateInfo<B, R> preStateInfo) {
        flow.setPathType(flow.getTails().size() == 1 ?
                EnumPathType.ONE_HEAD_ONE_TAIL :
                EnumPathType.ONE_HEAD_MULTI_TAIL);
        // Without a cached entry, the change flags are not touched. A first-seen key therefore
        // keeps whatever defaults Flow has.
        if (preStateInfo != null) {
            flow.setHeadChange(compare(flow.getHeads(), preStateInfo.getHeads()));
            flow.setTailChange(compare(flow.getTails(), preStateInfo.getTails()));
        }
    }

    /**
     * 比较 头尾节点是否发生变化
     *
     * @param currentPerfs 当前点信息
     * @param prePerfs     上一个周期点信息
     * @return 变化类型
     */
    private EnumChange compare(List<R> currentPerfs, List<R> prePerfs) {
        // No previous list means nothing to compare, so it counts as no change.
        if (prePerfs == null) {
            return EnumChange.NO_CHANGE;
        }
        final List<IFIndex> currentIfs = currentPerfs.stream().map(Funs::getIfIndex)
                .collect(Collectors.toList());
        final List<IFIndex> preIfs = prePerfs.stream().map(Funs::getIfIndex)
                .collect(Collectors.toList());

        // The comparison is by interface index and ignores order but counts duplicates. For
        // example, [a,b] vs [b,a] is NO_CHANGE, while [a,a] vs [a,b] is a change.
        if (CollectionUtils.isEqualCollection(currentIfs, preIfs)) {
            return EnumChange.NO_CHANGE;
        } else {
            Funs.warnLogMsgWithFlowKeyOrIdAndPeriod(LOGGER, MessageFormat
                    .format("heads or tail change,old:{0},new:{1}", preIfs, currentIfs));
            // For a change, only the sizes decide the kind. Going from 3 previous to 2 current
            // gives LESS, 2 to 2 with different members gives SAMESIZE, and 2 to 3 gives MORE.
            if (currentIfs.size() < preIfs.size()) {
                return EnumChange.LESS;
            } else if (currentIfs.size() == preIfs.size()) {
                return EnumChange.SAMESIZE;
            } else {
                return EnumChange.MORE;
            }
        }
    }

    /**
     * Gets cache ifs.
     *
     * @return the cache ifs
     */
    public Set<IFIndex> getCacheIfs() {
        // Returns the union of interface indexes from the heads and tails of every entry in the
        // current partition's cache. Null lists are treated as empty and duplicates collapse in
        // the set.
        return getPartitionCache().asMap().values().stream()
                .flatMap(stateInfo -> {
                    List<R> allPerfs = new ArrayList<>();
                    allPerfs.addAll(CollectionUtils.emptyIfNull(stateInfo.getHeads()));
                    allPerfs.addAll(CollectionUtils.emptyIfNull(stateInfo.getTails()));
                    return Funs.getIfIndexes(allPerfs).stream();
                })
                .collect(Collectors.toSet());
    }

    /**
     * 处理上一个周期的结果体，保留头节点信息和结果特征
     */
    @Data
    @Accessors(chain = true)
    private static class StateInfo<BkT, R extends RawPerf> {
        /**
         * These are the perf lists stored by updateHeadTail, and they stay null until it is called
         * for the key.
         */
        private List<R> heads;
        private List<R> tails;
        private BkT businessKey;
        private Double trafficRate;
    }
}
