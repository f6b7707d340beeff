package com.syberel.app.srv6.perf.adaptor;

import java.util.List;
import java.util.Map;

/**
 * 用于进行表字段名进行转换
 */
public abstract class AbstractAdaptor {

    /**
     * 转换方法
     * @param srcDatas 原始数据
     * @return 转换后数据
     */
    public abstract List<Map<String, Object>> convert(List<Map<String, Object>> srcDatas);
}
