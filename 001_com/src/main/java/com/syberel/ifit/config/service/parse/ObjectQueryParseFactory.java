/*
 * Indexes every injected ObjectQueryParse by the name it returns from supportQueryObjectName, then
 * hands out the one matching a request's queryObj. All "Inventory"-prefixed names share the
 * inventory parser.
 */
package com.syberel.ifit.config.service.parse;

import com.huawei.nce.analyzer.util.Assert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用于查询对象的工厂类
 */
@Component
public class ObjectQueryParseFactory {
    private Map<String, ObjectQueryParse> objectQueryParses = new HashMap<>();

    /**
     * @param objectQueryParses 解析对象
     */
    @Autowired
    public void setObjectQueryParses(List<ObjectQueryParse> objectQueryParses) {
        for (ObjectQueryParse objectQueryParse : objectQueryParses) {
            // Two parsers reporting the same name overwrite each other, and the later one in the
            // injected list wins.
            this.objectQueryParses.put(objectQueryParse.supportQueryObjectName(), objectQueryParse);
        }
    }

    /**
     * @param queryObject 查询对象
     * @return ObjectQueryParse
     */
    public ObjectQueryParse getObjectQueryParse(String queryObject) {
        Assert.notNull(queryObject, "queryObject is null");
        // Unknown names yield null from the map rather than an exception. Example:
        // "Inventory_Card" returns the "Inventory" entry, while "Node" returns the node parser.
        return queryObject.startsWith("Inventory") ? objectQueryParses.get("Inventory") : objectQueryParses.get(queryObject);
    }
}
