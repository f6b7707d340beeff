/*
 * Maps a feature name and a function to an IConfig. Spring injects every IConfig bean into
 * setConfigFactory, which fills a static map keyed "featureName_FUNCTION". getConfig first forces
 * the configFactory bean to exist, then looks up the key and returns null when it is absent.
 */
package com.syberel.ifit.config.service.configuration;

import com.huawei.sqm.util.SpringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConfigFactory {
    private static Map<String, IConfig> configMap = new HashMap<>();

    private static boolean hasInit;

    public static <R, T> IConfig<R, T> getConfig(String feature, FunctionEnum fun) {
        if (!hasInit) {
            SpringUtils.getBean("configFactory");
            hasInit = true;
        }
        // Example: "ip_ifit" with WHITE_GROUP_LIST looks up "ip_ifit_WHITE_GROUP_LIST".
        return configMap.get(feature + "_" + fun.name());
    }

    @Autowired(required = true)
    public <R, T> void setConfigFactory(List<IConfig<R, T>> configs) {
        for (IConfig<R, T> config : configs) {
            configMap.put(config.getFeature().getName() + "_" + config.getFunctionName().name(), config);
        }
    }
}
