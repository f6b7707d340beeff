/*
 * Default MD and MA names with their prefixes; each default equals its prefix followed by 1.
 */
package com.syberel.y1731.model;

public final class OamConst {

    public static final String NCE_IP_SRV6_EVPN_DEFAULT_MA_NAME = "NceIpEvpnMa_1";

    public static final String NCE_IP_SRV6_EVPN_DEFAULT_MD_NAME = "NceIpEvpnMd_1";

    public static final String NCE_IP_SRV6_EVPN_DEFAULT_MA_NAME_PREFIX = "NceIpEvpnMa_";

    public static final String NCE_IP_SRV6_EVPN_DEFAULT_MD_NAME_PREFIX = "NceIpEvpnMd_";

    /**
     * Private constructor keeps this constants holder from being instantiated.
     */
    private OamConst() {

    }

}
