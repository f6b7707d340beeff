package com.huawei.sqm.platform.ems;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads element manager FDNs ("NE=134217729", "NE=134217729,PTP=...").
 */
public final class FDNParser {
    private static final Pattern NE_ID = Pattern.compile("(?:^|[,/])NE=(\\d+)");

    private FDNParser() {
    }

    /**
     * The element manager's NE id in an FDN.
     *
     * @param fdn FDN
     * @return NE id, or null when the FDN has none
     */
    public static Integer getEmsNeId(String fdn) {
        if (fdn == null) {
            return null;
        }
        Matcher m = NE_ID.matcher(fdn);
        if (!m.find()) {
            return null;
        }
        try {
            return Integer.valueOf(m.group(1));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
