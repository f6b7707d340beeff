/*
 * Validates a TWAMP reflector before it is created on an NE, throwing SqmException at the first
 * field that fails, so later fields are not checked. The id and name must not be blank, and the
 * local address must be IPv4 or IPv6. The local port must be a well-known TWAMP port or a user
 * port. The sender's address and port may be left out, but when both addresses are given they must
 * be of one address family.
 */
package com.syberel.app.network.impl;

import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.network.test.TwampTestReflector;

import org.apache.commons.lang3.StringUtils;

/**
 * ReflectorValidator 负责TWAMP反射器校验
 */
public class ReflectorValidator extends TestValidator {
    /**
     * The TWAMP well-known ports, accepted as they are.
     */
    private static final int SERVER_PORT_862 = 862;

    private static final int SERVER_PORT_863 = 863;

    /**
     * Local ports below this are refused unless they are 862 or 863, so 1024 fails and 1025
     * passes.
     */
    private static final int MIN_USER_PORT = 1025;

    /**
     * Upper bound for both the local and the remote port.
     */
    private static final int MAX_PORT = 65535;

    /**
     * Checks a reflector to be created on an NE: the NE, its address and port, and the sender's
     * address and port when they are given. Failures throw SqmException.
     *
     * @param reflector reflector
     */
    public void validateNeReflector(TwampTestReflector reflector) {
        if (reflector == null) {
            throw new SqmException("reflector is null");
        }
        if (StringUtils.isBlank(reflector.getLocalId())) {
            throw new SqmException("reflector localId is empty");
        }
        if (StringUtils.isBlank(reflector.getLocalName())) {
            throw new SqmException("reflector localName is empty");
        }
        if (!isIp(reflector.getLocalIp())) {
            throw new SqmException(String.format("reflector localIp %s is invalid", reflector.getLocalIp()));
        }
        int localPort = reflector.getLocalPort();
        // Example: 862 and 863 pass, 1000 fails, 1025 and 65535 pass, and 65536 fails.
        if (localPort != SERVER_PORT_862 && localPort != SERVER_PORT_863
            && (localPort < MIN_USER_PORT || localPort > MAX_PORT)) {
            throw new SqmException(String.format("reflector localPort %s is invalid", String.valueOf(localPort)));
        }
        // The sender's address and port are optional; 0 and empty mean any sender.
        if (StringUtils.isNotBlank(reflector.getRemoteIp()) && !isIp(reflector.getRemoteIp())) {
            throw new SqmException(String.format("reflector remoteIp %s is invalid", reflector.getRemoteIp()));
        }
        int remotePort = reflector.getRemotePort();
        // Unlike the local port, 0 and any value from 1 to 1024 pass here.
        if (remotePort < 0 || remotePort > MAX_PORT) {
            throw new SqmException(String.format("reflector remotePort %s is invalid", String.valueOf(remotePort)));
        }
        // The local address is already known to be valid here, so this only rejects a mixed pair,
        // such as an IPv6 local address with an IPv4 remote one.
        if (StringUtils.isNotBlank(reflector.getLocalIp()) && StringUtils.isNotBlank(reflector.getRemoteIp())
            && IPAddress.isIPv4Address(reflector.getLocalIp()) != IPAddress.isIPv4Address(reflector.getRemoteIp())) {
            throw new SqmException("reflector localIp and remoteIp are of different address families");
        }
        // Zero is accepted; only negative values fail.
        if (reflector.getIfIndex() < 0) {
            throw new SqmException(String.format("reflector ifIndex %s is invalid", String.valueOf(reflector.getIfIndex())));
        }
    }

    /**
     * Trims before testing, so surrounding spaces do not make an address invalid; null or blank
     * gives false.
     */
    private static boolean isIp(String ip) {
        return StringUtils.isNotBlank(ip) && (IPAddress.isIPv4Address(ip.trim()) || IPAddress.isIPv6Address(ip.trim()));
    }
}
