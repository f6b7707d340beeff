package com.huawei.sqm.util;

/**
 * Kinds of inventory the service reads; the URL is the base its queries add "data/{resType}"
 * to.
 */
public enum EnumInvType {
    RAW("/rest/perfinvolapanlyservice/v1/raw/");

    private final String url;

    EnumInvType(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
