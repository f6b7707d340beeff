package com.huawei.sqm.common;

import com.google.common.net.InetAddresses;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Locale;
import java.util.Objects;

/**
 * An IPv4 or IPv6 address as text, with the length of its network mask, and conversions between
 * their forms. Addresses are parsed as literals only (no name lookup).
 */
public class IPAddress {
    private static final int IPV6_GROUPS = 8;

    private static final int IPV4_BITS = 32;

    private static final int IPV6_BITS = 128;

    private String ip;

    private int mask;

    public IPAddress() {
    }

    public IPAddress(String ip) {
        this.ip = ip;
        this.mask = ip != null && ip.indexOf(':') >= 0 ? IPV6_BITS : IPV4_BITS;
    }

    public IPAddress(String ip, int mask) {
        this.ip = ip;
        this.mask = mask;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * The length of the network mask in bits.
     *
     * @return mask length
     */
    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    /**
     * The network mask of an IPv4 address in dotted form ("255.255.255.0" for 24).
     *
     * @return dotted mask, or null for an IPv6 address
     */
    public String getMaskString() {
        if (ip != null && ip.indexOf(':') >= 0) {
            return null;
        }
        int bits = Math.max(0, Math.min(IPV4_BITS, mask));
        long value = bits == 0 ? 0L : (0xFFFFFFFFL << (IPV4_BITS - bits)) & 0xFFFFFFFFL;
        return ipInt2String((int) value);
    }

    /**
     * The address of a text, "address" or "address/mask length".
     *
     * @param ip address text
     * @return address, or null for a null text
     */
    public static IPAddress valueOf(String ip) {
        if (ip == null) {
            return null;
        }
        String text = ip.trim();
        int slash = text.indexOf('/');
        if (slash > 0 && text.substring(slash + 1).matches("\\d{1,3}")) {
            return new IPAddress(text.substring(0, slash), Integer.parseInt(text.substring(slash + 1)));
        }
        return new IPAddress(text);
    }

    /**
     * Whether a text is a dotted IPv4 address.
     *
     * @param ip text
     * @return true for an IPv4 address
     */
    public static boolean isIPv4Address(String ip) {
        return ip != null && ip.indexOf(':') < 0 && InetAddresses.isInetAddress(ip.trim())
            && InetAddresses.forString(ip.trim()) instanceof Inet4Address;
    }

    /**
     * Whether a text is an IPv6 address.
     *
     * @param ip text
     * @return true for an IPv6 address
     */
    public static boolean isIPv6Address(String ip) {
        return ip != null && ip.indexOf(':') >= 0 && InetAddresses.isInetAddress(ip.trim());
    }

    /**
     * The IPv4 address of a 32-bit number (the first octet in the high bits).
     *
     * @param ip number
     * @return dotted address
     */
    public static String ipInt2String(int ip) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /**
     * The 32-bit number of an address: a dotted IPv4 address with the first octet in the high bits, or the low 32
     * bits of an IPv6 address.
     *
     * @param ip address text
     * @return number
     * @throws IllegalArgumentException when the text is no IP address
     */
    public static int ipString2Int(String ip) {
        if (isIPv4Address(ip)) {
            return (int) ipString2Long(ip);
        }
        return new BigInteger(1, InetAddresses.forString(ip.trim()).getAddress()).intValue();
    }

    /**
     * The unsigned 32-bit value of a dotted IPv4 address.
     *
     * @param ip dotted address
     * @return value from 0 to 2^32-1
     * @throws IllegalArgumentException when the text is no IPv4 address
     */
    public static long ipString2Long(String ip) {
        if (!isIPv4Address(ip)) {
            throw new IllegalArgumentException("Not an IPv4 address: " + ip);
        }
        byte[] b = InetAddresses.forString(ip.trim()).getAddress();
        return ((b[0] & 0xFFL) << 24) | ((b[1] & 0xFFL) << 16) | ((b[2] & 0xFFL) << 8) | (b[3] & 0xFFL);
    }

    /**
     * The full form of an IPv6 address: eight groups of four upper-case hex digits, for
     * example "::1" gives "0000:0000:0000:0000:0000:0000:0000:0001".
     *
     * @param ip IPv6 address
     * @return full form
     * @throws IllegalArgumentException when the text is no IPv6 address
     */
    public static String parseFullIPV6Address(String ip) {
        if (!isIPv6Address(ip)) {
            throw new IllegalArgumentException("Not an IPv6 address: " + ip);
        }
        InetAddress address = InetAddresses.forString(ip.trim());
        byte[] b = address.getAddress();
        if (!(address instanceof Inet6Address)) {
            // an IPv4-mapped address ::ffff:a.b.c.d comes back as its IPv4 address
            byte[] mapped = new byte[16];
            mapped[10] = (byte) 0xFF;
            mapped[11] = (byte) 0xFF;
            System.arraycopy(b, 0, mapped, 12, 4);
            b = mapped;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < IPV6_GROUPS; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.ROOT, "%02X%02X", b[2 * i] & 0xFF, b[2 * i + 1] & 0xFF));
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IPAddress)) {
            return false;
        }
        return Objects.equals(ip, ((IPAddress) o).ip) && mask == ((IPAddress) o).mask;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, mask);
    }

    @Override
    public String toString() {
        return ip;
    }
}
