/*
 * Holds one threshold object per object id in a concurrent map, plus one fallback instance used
 * for the blacklist and for any id without its own entry. Both add methods keep the first value
 * stored, so later calls return the existing instance instead of replacing it. The stored factory
 * is only kept here for callers that build new instances.
 */
package com.huawei.sqm.plugin.executor.inv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * 阈值配置管理
 *
 * @param <T> 阈值类型
 */
public class ThresholdMgr<T> {
    private final Map<String, T> thresholds = new ConcurrentHashMap<>();
    private T defaultThreshold;
    private Supplier<T> thresholdFactory;

    /**
     * 根据对象id获取其相关阈值配置
     *
     * @param id 对象id
     * @return optional 阈值配置
     */
    public Optional<T> getThreshold(String id) {
        // A null id is answered from the fallback alone, because ConcurrentHashMap rejects null
        // keys in getOrDefault.
        if (id == null) {
            return Optional.ofNullable(defaultThreshold);
        }
        // 若找不到指定对象相关的阈值配置则返回黑名单对应的阈值配置
        return Optional.ofNullable(thresholds.getOrDefault(id, defaultThreshold));
    }

    /**
     * 不存在黑名单的阈值则添加
     *
     * @param threshold 阈值
     * @return 阈值
     */
    public T computeDefaultIfAbsent(T threshold) {
        // Check-then-set on a plain field, so the first non-null value passed in is kept and later
        // ones are returned unused.
        if (defaultThreshold == null) {
            defaultThreshold = threshold;
        }
        return defaultThreshold;
    }

    /**
     * 不存在指定对象的阈值则添加
     *
     * @param id 对象id
     * @param threshold 阈值
     * @return 阈值
     */
    public T computeIfAbsent(String id, T threshold) {
        // The passed instance is stored only when the id has no entry yet; otherwise the existing
        // one is returned and the argument is dropped.
        return thresholds.computeIfAbsent(id, key -> threshold);
    }

    /**
     * 获取所有阈值
     *
     * @return 阈值列表
     */
    public List<T> getAll() {
        List<T> rst = new ArrayList<>();
        // The fallback, when present, is always the first element; the per-id values follow in map
        // order.
        if (defaultThreshold != null) {
            rst.add(defaultThreshold);
        }
        rst.addAll(thresholds.values());
        return rst;
    }

    public Supplier<T> getThresholdFactory() {
        return thresholdFactory;
    }

    public void setThresholdFactory(Supplier<T> thresholdFactory) {
        this.thresholdFactory = thresholdFactory;
    }
}
