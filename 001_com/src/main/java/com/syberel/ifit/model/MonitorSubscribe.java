/*
 * Describes one monitoring subscription: which network-element instances and raw metrics to
 * collect, at what interval, and which channel plugins and sink plugin handle the collected data.
 */
package com.syberel.ifit.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class MonitorSubscribe {

    private String appName;
    private String neResType;
    /**
     * These lists and the extend map start empty, so a new instance can be filled in without null
     * checks.
     */
    private List<NeResInstance> neResInstances = Lists.newArrayList();
    private List<CollectRawMetric> rawMetrics = Lists.newArrayList();
    /**
     * 指标采集类型
     */
    private RawMetricTypeEnum rawMetricType = RawMetricTypeEnum.METRIC_ITEM;

    private Integer collectInterval;
    /**
     * 扩展数据
     */
    private Map<String, String> extendData = Maps.newHashMap();

    private List<Plugin> channelPlugins = Lists.newArrayList();
    private Plugin sinkPlugin;

    private enum RawMetricTypeEnum {
        METRIC_GROUP,
        METRIC_ITEM
    }
}
