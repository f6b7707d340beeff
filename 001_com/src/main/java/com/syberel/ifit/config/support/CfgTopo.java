/*
 * Plain holder for one configuration topology entry: a type string, a data string and the ordered
 * list of CfgTopoStep delivery steps; getters and setters read and replace the fields without
 * copying.
 */
package com.syberel.ifit.config.support;

import java.util.List;

/**
 * 配置相关拓扑
 */
public class CfgTopo {
    /**
     * 类型
     */
    private String type;
    /**
     * 局点标识
     */
    private String data;
    /**
     * 下发步骤详情
     */
    private List<CfgTopoStep> steps;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public List<CfgTopoStep> getSteps() {
        return steps;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSteps(List<CfgTopoStep> steps) {
        this.steps = steps;
    }
}
