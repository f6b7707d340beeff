/*
 * Looks up, by SQL mapper name, a pair of table names whose first element is the hop-by-hop table
 * and whose second is the flow table. The lookup reads a static map that is filled once when the
 * class loads.
 */
package com.syberel.app.srv6.perf.adaptor;

import static com.syberel.app.srv6.perf.util.Constant.DRUID_TBL_IFITFLOW_MIN1;
import static com.syberel.app.srv6.perf.util.Constant.DRUID_TBL_IFIT_HOPBYHOP_MIN1;

import java.util.HashMap;
import java.util.Map;

import javafx.util.Pair;

/**
 * 表字段名转换的工具类
 *
 */
public final class AdaptorUtil {
    private AdaptorUtil() {
    }

    // 后续支持新的表，补充到下面的map
    private static Map<String, Pair<String, String>> mapper2tbl = new HashMap<>();

    static {
        mapper2tbl.put("queryIFITFlowPerfData", new Pair<>(DRUID_TBL_IFIT_HOPBYHOP_MIN1, DRUID_TBL_IFITFLOW_MIN1));
    }

    /**
     * 根据SQL mapper，返回对应的表名，第一个为hopbyhop表，第二个为flow表
     * @param mapper SQL mapper
     * @return 表名
     */
    public static Pair<String, String> getTbls(String mapper) {
        // Returns null for any mapper not in the map; only queryIFITFlowPerfData is registered.
        return mapper2tbl.get(mapper);
    }
}
