/*
 * Pairs each NTP authentication type with the integer code that getAuthType returns.
 */
package com.syberel.cbb.probe.model;

public enum EnumNTPAuthType {
    MD5(2), HMAC_SHA256(4);

    private Integer authType;

    EnumNTPAuthType(Integer authType) {
        this.authType = authType;
    }

    public Integer getAuthType() {
        return authType;
    }
}
