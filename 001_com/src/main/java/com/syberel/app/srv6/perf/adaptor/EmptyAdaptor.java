/*
 * Adaptor that passes rows through unchanged by returning the very list it was given.
 */
package com.syberel.app.srv6.perf.adaptor;

import java.util.List;
import java.util.Map;

/**
 * 表字段不进行转换
 */
public class EmptyAdaptor extends AbstractAdaptor {

    @Override
    public List<Map<String, Object>> convert(List<Map<String, Object>> srcDatas) {
        return srcDatas;
    }
}
