/*
 * Groups an app name, a collect interval, plugin config, a collect metric and the NEs with their
 * protocols.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class CollectInstanceParam {
    private String appName;

    private Integer collectInterval;

    private PluginConfig pluginConfig;

    private CollectMetric collectMetric;

    private List<NeInfoWithProtocol> neInfos;
}
