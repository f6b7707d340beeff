/*
 * Holds operation names and the keys used to read device communication settings such as protocol,
 * port, user name and password. The protocol codes are kept as strings, not numbers. The private
 * constructor stops anyone creating an instance.
 */
package com.syberel.srv.network.ifit.subscribe.neservice.device;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ConstantValue
{
    /**
     * Private set that holds the single key RES_INS_ID.
     */
    private static final Set<String> VALUE_TO_STRING_KEYS = new HashSet<>(Arrays.asList("RES_INS_ID"));

    public static final String CREATE = "create";

    public static final String UPDATE = "update";

    public static final String START = "start";

    public static final String STOP = "stop";

    public static final String DELETE = "delete";

    public static final String DSRC_RES_ID = "dsrcResID";

    public static final String DEV_ID = "devID";

    public static final String PERIOD = "period";

    public static final String ID = "id";

    public static final String EMPTY = "";

    public static final String PROTOCOL_KEY = "protocol";

    public static final String PORT_NUM_KEY = "port_number";

    public static final String USER_KEY = "user_name";

    /**
     * Separate from USER_KEY; the two constants name different keys, "user" and "user_name".
     */
    public static final String USER_OLD_KEY = "user";

    public static final String VERIFY_KEY = "password";

    public static final String PROTOCOL_SSH_KEY = "0";

    public static final String PROTOCOL_NETCONF_KEY = "3";

    private ConstantValue()
    {
    }
}
