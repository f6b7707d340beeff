/*
 * Groups the configuration topologies for one domain and solution pair. configItems maps a string
 * per delivery operation to its CfgTopo, and EnableCfgTopo holds a list of these groups.
 */
package com.syberel.ifit.config.support;

import java.util.Map;

public class DomainSolutionEnableCfgTopo {
    /**
     * 网管专业域
     */
    private String domain;
    /**
     * 网管域下的方案
     */
    private String solution;

    /**
     * 下发操作对应的配置拓扑
     */
    private Map<String, CfgTopo> configItems;

    public String getDomain() {
        return domain;
    }

    public String getSolution() {
        return solution;
    }

    public Map<String, CfgTopo> getConfigItems() {
        return configItems;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public void setConfigItems(Map<String, CfgTopo> configItems) {
        this.configItems = configItems;
    }
}
