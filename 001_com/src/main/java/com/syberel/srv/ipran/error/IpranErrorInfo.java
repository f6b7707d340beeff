/*
 * Holds string keys for IP RAN error messages: keys for reached limits, keys for invalid NodeB
 * field values, and keys for duplicates and unknown errors. The public constants are read
 * directly, while the four private ones can be reached only through their getters.
 */
package com.syberel.srv.ipran.error;

/**
 * 移动图元错误信息
 */
public final class IpranErrorInfo
{

    public static final String MAX_RNC_EX = "ipran.rnc.rearch_max";

    public static final String MAX_RNC_INTERFACE_EX = "ipran.rncIf.rearch_max";

    public static final String MAX_NODEB_EX = "ipran.nodeb.rearch_max";

    public static final String NODEBNAMEEXCEPTION = "ipran.nodeb.name.invalid";

    public static final String NODEBCONTROLIPEXCEPTION = "ipran.nodeb.controlip.invalid";

    public static final String NODEBCSGIPEXCEPTION = "ipran.nodeb.csgip.invalid";

    public static final String NODEBRSG1IPEXCEPTION = "ipran.nodeb.rsg1ip.invalid";

    public static final String NODEBRSG2IPEXCEPTION = "ipran.nodeb.rsg2ip.invalid";

    public static final String NODEBCSGIFNAMEEXCEPTION = "ipran.nodeb.csgifname.invalid";

    public static final String NODEBRSG1IFNAMEEXCEPTION = "ipran.nodeb.rsg1ifname.invalid";

    public static final String NODEBRSG2IFNAMEEXCEPTION = "ipran.nodeb.rsg2ifname.invalid";

    /**
     * These four keys are private and are exposed only through the static getters below.
     */
    private static final String RNCNAMEEXCEPTION = "ipran.rnc.name.repeated";

    private static final String UNKWONEXCEPTION = "ipran.exception.unkown";

    private static final String RNCIFIPEXCEPTION = "ipran.rncIf.repeated";

    private static final String NODEBIPEXCEPTION = "ipran.nodeb.ip.repeated";

    /**
     * The constructor is private so this holder is never instantiated; every member is static.
     */
    private IpranErrorInfo()
    {
    }

    public static String getUnkwonexception()
    {
        return UNKWONEXCEPTION;
    }

    public static String getNodebIpexception()
    {
        return NODEBIPEXCEPTION;
    }

    public static String getRncNameException()
    {
        return RNCNAMEEXCEPTION;
    }

    public static String getRncIfException()
    {
        return RNCIFIPEXCEPTION;
    }
}
