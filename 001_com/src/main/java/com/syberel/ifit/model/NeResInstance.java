/*
 * Bundles one network element with the resource items to collect from it and its protocol access
 * parameters; those three start null unless supplied, while extendData starts empty.
 */
package com.syberel.ifit.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

/**
 * 指定性能指标实际采集的网元对象，编码id（网元UUID）、网元所提供的访问配置、以及其他信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NeResInstance {
    private NeModel neModel = null;
    private NeResource neResource = null;
    private NetConfProtocolParam netConfParam = null;
    private Map<String, String> extendData = new HashMap<>();
}
