/*
 * Stand-in for the baize address operations (com.huawei.baize.web.base.ipaddress.AddressOperateUtils): the network
 * prefix of an IPv6 address, "addr/len" (len 0..128) or a plain address (len 64), in compressed form.
 */
package com.huawei.baize.web.base.ipaddress;

import java.net.UnknownHostException;

public final class AddressOperateUtils {
    private static final int DEFAULT_PREFIX = 64;

    private AddressOperateUtils() {
    }

    /**
     * The network prefix of an IPv6 address.
     *
     * @param ipv6 "addr/len" or "addr"
     * @return the prefix address, e.g. 2001:db8:1:2:: for 2001:db8:1:2:3::1
     * @throws UnknownHostException when the text is not an IPv6 address
     */
    public static String getPrefixFromIpv6(String ipv6) throws UnknownHostException {
        if (ipv6 == null) {
            throw new UnknownHostException("null");
        }
        String address = ipv6.trim();
        int length = DEFAULT_PREFIX;
        int slash = address.indexOf('/');
        if (slash >= 0) {
            try {
                length = Integer.parseInt(address.substring(slash + 1));
            } catch (NumberFormatException e) {
                throw new UnknownHostException(ipv6);
            }
            address = address.substring(0, slash);
        }
        int[] groups = parseIpv6(address);
        if (groups == null || length < 0 || length > 128) {
            throw new UnknownHostException(ipv6);
        }
        for (int i = 0; i < 8; i++) {
            int keep = Math.max(0, Math.min(16, length - 16 * i));
            groups[i] = keep == 0 ? 0 : groups[i] & (0xFFFF << (16 - keep)) & 0xFFFF;
        }
        return format(groups);
    }

    /**
     * Parses a literal IPv6 address into its eight groups.
     *
     * @param text the text
     * @return the groups, or null when it is not an IPv6 literal
     */
    static int[] parseIpv6(String text) {
        if (text == null || text.isEmpty() || text.indexOf(':') < 0) {
            return null;
        }
        String s = text;
        int[] tail = new int[0];
        int lastColon = s.lastIndexOf(':');
        String last = s.substring(lastColon + 1);
        if (last.contains(".")) {
            if (!AddressCheckUtils.checkIpv4(last)) {
                return null;
            }
            String[] bytes = last.split("\\.");
            tail = new int[] {Integer.parseInt(bytes[0]) << 8 | Integer.parseInt(bytes[1]),
                Integer.parseInt(bytes[2]) << 8 | Integer.parseInt(bytes[3])};
            s = s.substring(0, lastColon + 1);
            if (!s.endsWith("::")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        int gap = s.indexOf("::");
        if (gap >= 0 && s.indexOf("::", gap + 1) >= 0) {
            return null;
        }
        String[] head;
        String[] rest;
        if (gap >= 0) {
            String h = s.substring(0, gap);
            String r = s.substring(gap + 2);
            head = h.isEmpty() ? new String[0] : h.split(":", -1);
            rest = r.isEmpty() ? new String[0] : r.split(":", -1);
        } else {
            head = s.split(":", -1);
            rest = new String[0];
        }
        int wanted = 8 - tail.length;
        int given = head.length + rest.length;
        if (gap < 0 ? given != wanted : given >= wanted) {
            return null;
        }
        int[] groups = new int[8];
        int idx = 0;
        for (String g : head) {
            Integer v = group(g);
            if (v == null) {
                return null;
            }
            groups[idx++] = v;
        }
        idx = wanted - rest.length;
        for (String g : rest) {
            Integer v = group(g);
            if (v == null) {
                return null;
            }
            groups[idx++] = v;
        }
        if (tail.length == 2) {
            groups[6] = tail[0];
            groups[7] = tail[1];
        }
        return groups;
    }

    private static Integer group(String g) {
        if (g.isEmpty() || g.length() > 4) {
            return null;
        }
        try {
            return Integer.parseInt(g, 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String format(int[] groups) {
        int bestStart = -1;
        int bestLen = 1;
        for (int i = 0; i < 8;) {
            if (groups[i] != 0) {
                i++;
                continue;
            }
            int j = i;
            while (j < 8 && groups[j] == 0) {
                j++;
            }
            if (j - i > bestLen) {
                bestStart = i;
                bestLen = j - i;
            }
            i = j;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            if (i == bestStart) {
                sb.append("::");
                i += bestLen - 1;
                continue;
            }
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ':') {
                sb.append(':');
            }
            sb.append(Integer.toHexString(groups[i]));
        }
        return sb.toString();
    }
}
