/*
 * Builds a lookup from a feature key to an IfitConfigurationConfig bean. Spring passes every such
 * bean to the setter once at wiring, and each is stored under the string from its
 * supportFeature(), so two beans with the same key leave only the last one in the map.
 * getIfitConfigService rejects a null key through Assert and returns null for an unknown key.
 */
package com.syberel.ifit.config.service.factory;

import com.huawei.nce.analyzer.util.Assert;
import com.syberel.ifit.config.service.configuration.IfitConfigurationConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 通用配置工厂
 *
 **/
@Component
public class IfitConfigurationFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(IfitConfigurationFactory.class);

    private Map<String, IfitConfigurationConfig> ifitConfigServices = new HashMap<>();

    @Autowired
    public void setIfitConfigServices(List<IfitConfigurationConfig> ifitConfigServices) {
        ifitConfigServices.forEach(ifitConfigurationConfig -> {
            LOGGER.warn(ifitConfigurationConfig.supportFeature());
            this.ifitConfigServices.put(ifitConfigurationConfig.supportFeature(), ifitConfigurationConfig);
        });
    }

    public IfitConfigurationConfig getIfitConfigService(String action) {
        Assert.notNull(action, "action is null");
        return ifitConfigServices.get(action);
    }
}
