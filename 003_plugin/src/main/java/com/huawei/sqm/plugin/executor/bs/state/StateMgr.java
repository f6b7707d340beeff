/*
 * Keeps one StateMgr per name in a static, JVM-wide concurrent map. Each instance owns a
 * StateDiskMapper, the indicator-to-state handler table and the event configuration parsed from
 * JSON. Each Spark partition id gets one lazily created PartitionState that receives these shared
 * pieces, so all tasks for that partition in this JVM reuse the same state.
 */
package com.huawei.sqm.plugin.executor.bs.state;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.sqm.odae.plugin.comm.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.apache.spark.TaskContext;

/**
 * 处理器管理类
 *
 */
public final class StateMgr {
    private static final TypeReference<Map<String, Map<String, Map<String, String>>>> TYPE_REFERENCE =
            new TypeReference<Map<String, Map<String, Map<String, String>>>>() {
            };

    private static final Map<String, StateMgr> INSTANCES = new ConcurrentHashMap<>();

    private final Map<Integer, PartitionState> partitionState = new ConcurrentHashMap<>();

    private final StateDiskMapper stateDiskMapper;

    private final Map<EnumIndicator, Map<EnumIndicatorState, Consumer<StateContext>>> stateFuns;
    private final Map<String, Map<String, Map<String, String>>> events;

    private StateMgr(String name, Map<String, String> hadoopConf,
                     Map<EnumIndicator, Map<EnumIndicatorState, Consumer<StateContext>>> stateFuns,
                     String eventParam) {
        this.stateDiskMapper = new StateDiskMapper(name, hadoopConf);
        this.stateFuns = stateFuns;
        // Parsed once at construction into a three-level string map that is shared by every
        // PartitionState of this instance.
        this.events = Utils.fromJson(eventParam, TYPE_REFERENCE);
    }

    /**
     * 生成管理器实例
     *
     * @param name       实例名称
     * @param hadoopConf Hadoop 配置
     * @param stateFuns  处理函数
     * @param eventParam 状态对应的事件
     * @return 处理器
     */
    public static StateMgr getInstance(String name, Map<String, String> hadoopConf,
                                       Map<EnumIndicator, Map<EnumIndicatorState, Consumer<StateContext>>> stateFuns,
                                       String eventParam) {
        // Keyed by name only, so a later call with the same name returns the first instance and
        // its hadoopConf, stateFuns and eventParam arguments are not used.
        return INSTANCES.computeIfAbsent(name, key -> new StateMgr(name, hadoopConf, stateFuns, eventParam));
    }

    public PartitionState getPartitionState() {
        // Must run inside a Spark task, since the partition id comes from the current TaskContext.
        // The cached PartitionState outlives the task and is reused by the next task on the same
        // partition.
        return partitionState.computeIfAbsent(TaskContext.getPartitionId(),
                key -> new PartitionState(stateDiskMapper, TaskContext.getPartitionId(), stateFuns, events));
    }
}
