/*
 * Picks a field-renaming adaptor for a pair of source and target tables. The hop-by-hop to flow
 * pair gets HopDataAdaptor, and any other pair gets EmptyAdaptor.
 */
package com.syberel.app.srv6.perf.adaptor;

import static com.syberel.app.srv6.perf.util.Constant.DRUID_TBL_IFITFLOW_MIN1;
import static com.syberel.app.srv6.perf.util.Constant.DRUID_TBL_IFIT_HOPBYHOP_MIN1;

/**
 * 用于创建表字段名转换类
 */
public final class FieldAdaptorFactory {
    private FieldAdaptorFactory() {
    }

    /**
     * 根据数据源表名和目标表名的定义，返回对应的字段名转换Adaptor对象
     *
     * @param srcTable 数据源表
     * @param dstTable 目标表
     * @return 转换Adaptor
     */
    public static AbstractAdaptor getAdaptor(String srcTable, String dstTable) {
        // Calls equals on srcTable and dstTable, so neither may be null. A new adaptor instance is
        // created on every call.
        if (srcTable.equals(DRUID_TBL_IFIT_HOPBYHOP_MIN1) &&
            dstTable.equals(DRUID_TBL_IFITFLOW_MIN1)) {
            return new HopDataAdaptor();
        } else {
            return new EmptyAdaptor();
        }
    }
}
