package com.huawei.sqm.platform;

import org.apache.commons.lang3.StringUtils;

/**
 * Addresses of this service's host.
 */
public final class IPUtils {
    /**
     * Setting of the load balancer (LVS) agent address of the host.
     */
    public static final String LVS_AGENT_IP = "LVS_AGENT_IP";

    private IPUtils() {
    }

    /**
     * The address the host's load balancer agent offers to other systems: the Java system
     * property or environment variable {@value #LVS_AGENT_IP}.
     *
     * @return address, or null when none is set
     */
    public static String getNameAndIpMapFromLVSAgent() {
        String ip = System.getProperty(LVS_AGENT_IP);
        if (StringUtils.isBlank(ip)) {
            ip = System.getenv(LVS_AGENT_IP);
        }
        return StringUtils.isBlank(ip) ? null : ip.trim();
    }
}
