/*
 * Routes a performance query to a PerfFactory chosen by name from a registry filled through
 * setFactoryMap, and returns that factory's string unchanged. An empty factory name falls back to
 * the entry keyed "simpleFactory". An unknown name returns null rather than throwing.
 */
package com.syberel.app.srv6.perf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 调用工厂类管理
 */
public class PerfFactoryMgr {

    private static final Logger LOGGER = LoggerFactory.getLogger(PerfFactoryMgr.class);

    /**
     * ConcurrentHashMap allows lookups in doQuery to run alongside setFactoryMap. This map type
     * rejects null keys and values, so putAll fails if the injected map contains any.
     */
    private final Map<String, PerfFactory> factoryMap = new  ConcurrentHashMap<String, PerfFactory>();

    /**
     * set方法注入 工厂map
     *
     * @param factoryMap map
     */
    public void setFactoryMap(Map<String, PerfFactory> factoryMap) {

        // Merges rather than replaces: existing entries stay unless the injected map has the same
        // key, which overwrites them.
        this.factoryMap.putAll(factoryMap);

    }

    /**
     * query perf data.
     *
     * @param param PerfDataWebQryParam
     * @param mapper mapperName
     * @param factroyName factroy name
     * @return query result
     * @throws ServiceException exception
     */
    public String doQuery(PerfDataWebQryParam param,String mapper,String factroyName) throws ServiceException {

        LOGGER.warn("perf query, the maper is {}, factoryName is {}, param is {}", mapper,factroyName,
                JsonUtil.toJson(param));

        PerfFactory facotry = null;
        // StringUtils.isEmpty is true for both null and "", so either selects the default factory.
        if (StringUtils.isEmpty(factroyName)) {
            facotry = factoryMap.get("simpleFactory");
        } else {
            facotry = factoryMap.get(factroyName);
        }

        // Callers must handle null here, which differs from the empty string the factories return
        // for their own errors.
        if (facotry == null) {
            LOGGER.error("cannot find factory for {}", factroyName);
            return null;
        }

        return facotry.doQuery(param, mapper);
    }
}
