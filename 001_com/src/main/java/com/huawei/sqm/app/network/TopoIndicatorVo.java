package com.huawei.sqm.app.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 拓扑界面指标说明
 */
public class TopoIndicatorVo {
    // 差的数量
    int poorNum;

    // 正常的数量
    int normalNum;

    // 总的数量
    int totalNum;

    // 数据
    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    /**
     * poorNum getter方法的详细说明
     *
     * @return poorNum
     */
    public int getPoorNum() {
        // The fields are package-private, so classes in this package can change them without the
        // setters.
        return poorNum;
    }

    /**
     * normalNum getter方法的详细说明
     *
     * @return normalNum
     */
    public int getNormalNum() {
        return normalNum;
    }

    /**
     * totalNum getter方法的详细说明
     *
     * @return totalNum
     */
    public int getTotalNum() {
        return totalNum;
    }

    /**
     * data getter方法的详细说明
     *
     * @return data
     */
    public List<Map<String, Object>> getData() {
        return data;
    }

    /**
     * poorNum setter方法的详细说明
     *
     * @param poorNum 入参
     */
    public void setPoorNum(int poorNum) {
        this.poorNum = poorNum;
    }

    /**
     * normalNum setter方法的详细说明
     *
     * @param normalNum 入参
     */
    public void setNormalNum(int normalNum) {
        this.normalNum = normalNum;
    }

    /**
     * totalNum setter方法的详细说明
     *
     * @param totalNum 入参
     */
    public void setTotalNum(int totalNum) {
        // totalNum is stored as given and is not computed from poorNum and normalNum.
        this.totalNum = totalNum;
    }

    /**
     * data setter方法的详细说明
     *
     * @param data 入参
     */
    public void setData(List<Map<String, Object>> data) {
        // data starts as an empty list; passing null here removes that default.
        this.data = data;
    }
}
