/*
 * Holds fixed string values shared by the subscribe package; the private constructor stops anyone
 * creating an instance.
 */
package com.syberel.srv.network.ifit.subscribe;

/**
 * 配置相关常量定义
 */
public class ConfigConstants
{

    public static final String APP = "5GIDN";

    public static final String SOLUTION = "MobileCarrier";

    public static final String DOMAINTYPE_IP = "ip";

    public static final String MEASURABLE_TYPE_NODE = "Node";

    private ConfigConstants()
    {
    }
}
