/*
 * Holds the operation names and field keys used by the subscribe package; the private constructor
 * stops anyone creating an instance.
 */
package com.syberel.srv.network.ifit.subscribe;

/**
 * 相关常量值定义
 */
public final class ConstantValue
{
    public static final String CREATE = "create";

    public static final String STOP = "stop";

    public static final String DELETE = "delete";

    public static final String DSRC_RES_ID = "dsrcResID";

    public static final String DEV_ID = "devID";

    public static final String PERIOD = "period";

    public static final String ID = "id";

    public static final String EMPTY = "";

    private ConstantValue()
    {
    }
}
