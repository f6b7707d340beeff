/*
 * Features an IConfig can report, each with the lower-case name that ConfigFactory uses as its key
 * prefix.
 */
package com.syberel.ifit.config.service.configuration;

public enum FeatureEnum {
    IP_ESQM("ip_esqm"),

    IP_IFIT("ip_ifit"),

    IP_VPN_IFIT("ip_vpn_ifit"),

    PTN_IFIT("ptn_ifit"),

    PTN_VPN_IFIT("ptn_vpn_ifit");

    private String name;

    FeatureEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
