/*
 * Root of the enable configuration topology, holding a list of entries that each pair a domain and
 * solution with their topologies.
 */
package com.syberel.ifit.config.support;

import java.util.List;

public class EnableCfgTopo {
    /**
     * 配置拓扑的读取root元素
     */
    private List<DomainSolutionEnableCfgTopo> topoData;

    public List<DomainSolutionEnableCfgTopo> getTopoData() {
        return topoData;
    }

    public void setTopoData(List<DomainSolutionEnableCfgTopo> topoData) {
        this.topoData = topoData;
    }
}
