/*
 * Configuration subscription request: a list of node identifiers plus free-form string extension
 * properties.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class SubscribeCfgRequest {
    private List<String> nodes;

    private Map<String, String> extendProperties;
}
