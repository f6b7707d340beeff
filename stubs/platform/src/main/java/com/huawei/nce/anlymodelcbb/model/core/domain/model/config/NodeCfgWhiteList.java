/*
 * Stand-in for the analytics model's configuration com.huawei.nce.anlymodelcbb.model.core.domain.model.config.NodeCfgWhiteList.
 */
package com.huawei.nce.anlymodelcbb.model.core.domain.model.config;

import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class NodeCfgWhiteList extends Config {
    private static final long serialVersionUID = 1L;

    private String whiteListGroupId;
}
