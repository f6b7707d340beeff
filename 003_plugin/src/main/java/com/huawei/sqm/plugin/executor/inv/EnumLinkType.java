/*
 * Maps a free-text link type to a category by case-insensitive substring match.
 */
package com.huawei.sqm.plugin.executor.inv;

import org.apache.commons.lang3.StringUtils;

public enum EnumLinkType {
    L2LINK("l2"),
    IPLINK("ip"),
    DUMMYLINK("Dummy"),
    VIRTUALLINK("virtual");

    private final String keyWord;

    EnumLinkType(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Keywords are tried in declaration order and the first match wins, so "IP_L2" gives L2LINK.
     * Null or unmatched input also falls back to L2LINK.
     */
    public static EnumLinkType of(String linkType) {
        for (EnumLinkType type : values()) {
            if (StringUtils.containsIgnoreCase(linkType, type.keyWord)) {
                return type;
            }
        }

        return L2LINK;
    }

}
