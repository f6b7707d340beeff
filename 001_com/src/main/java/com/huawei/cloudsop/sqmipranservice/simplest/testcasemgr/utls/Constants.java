package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.utls;

/**
 * Holds shared constants for the testcase helpers: a column name, a table name, the domain-type
 * key, configuration type codes and a feature name.
 */
public final class Constants {
    /**
     * 基站测试用例id字段
     */
    public static final String NODEB_TESTCASE_ID = "TESTID";

    /**
     * 基站监控接口表
     */
    public static final String NODEB_IFC_TABLE_NAME = "TBL_NODEB_FLOW_MONITOR_IFC";

    /**
     * domain type
     */
    public static final String MOBILE_CARRIER_DOMAIN_TYPE = "MobileCarrier_domainType";

    /**
     * ptn域配置类型
     */
    public static final int CFG_TYPE_0 = 0;

    /**
     * 非ptn域配置类型
     */
    public static final int CFG_TYPE_1 = 1;

    public static final String FEATURE_SRV6 = "FEATURE_SRV6";

    private Constants() {
    }
}
