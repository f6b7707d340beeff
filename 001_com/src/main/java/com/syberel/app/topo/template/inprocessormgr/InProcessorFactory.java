/*
 * Keeps template-import processors keyed by template name. add registers or replaces a processor,
 * and get returns null for a name that has none.
 */
package com.syberel.app.topo.template.inprocessormgr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 模板导入处理器工厂
 */
@Component
public class InProcessorFactory {

    /**
     * Spring can fill this map with the InProcessor beans, keyed by bean name, such as DeleteLink.
     */
    @Autowired
    private final Map<String, InProcessor> processorMap = new ConcurrentHashMap<>();

    public void add(String templateName, InProcessor inProcessor) {
        processorMap.put(templateName, inProcessor);
    }

    public InProcessor get(String templateName) {
        return processorMap.get(templateName);
    }
}
