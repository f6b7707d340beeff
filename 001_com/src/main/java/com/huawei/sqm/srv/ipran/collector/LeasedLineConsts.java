/*
 * Constants for leased-line sync: REST paths of the VPN service, attribute keys for mobile-carrier
 * and PW data, resource type names, and enums for VPN kind, data source and operation type.
 */
package com.huawei.sqm.srv.ipran.collector;

public interface LeasedLineConsts {
    String SUPER_FILE_URL = "/rest/underlayvpnapiservice/v1/service/action/export";

    String SUPER_FILE_URL_RESULT = "/rest/underlayvpnapiservice/v1/action/retrieve-task-result";

    /**
     * The "{}" placeholder must be filled with the composed VPN id before the path is requested.
     */
    String QRY_SINGLE_COMPOSEDVPN = "/rest/underlayvpnapiservice/v1/vpn/composedvpnbriefs/{}";

    String QRY_VPN_NODES = "/rest/underlayvpnapiservice/v1/operations/nvo-vpn-usr-rpc:retrieve-vpnnodes";

    String QRY_AP = "/rest/underlayvpnapiservice/v1/vpn/action/retrieve-composedvpn-acs";

    String REF_PARENT_NE = "refParentNE";

    String SERVICE = "Service";

    String VRF = "Vrf";

    String EVI = "Evi";

    String EVPL = "Evpl";

    String BD = "Bd";

    String INTERFACE = "Interface";

    String PW = "Pw";

    String MOBILE_CARRIER_SERVICE_NAME = "MobileCarrier_serviceName";

    String MOBILE_CARRIER_SERVICE_ID = "MobileCarrier_serviceId";

    String MOBILE_CARRIER_VLAN_ID = "MobileCarrier_vlanId";

    String MOBILE_CARRIER_OWNERID = "MobileCarrier_ownerId";

    String PW_SERVICE_UUID = "serviceUuid";

    String PW_DEV_UUID = "devUuid";

    String PW_DEV_PRODUCTNAME = "devProductName";

    String PW_DEV_PRODUCTVERSION = "devProductVersion";

    String PW_NAME = "name";

    String PW_SERVICENAME = "serviceName";

    String PW_DEVNAME = "devName";

    String PW_DEVIP = "devIp";

    String PW_RSSUUID = "rssUuid";

    String PW_DEVID = "devId";

    String PW_PWID = "pwId";

    String FIXED_NETWORK_LTP = "FixedNetworkLTP";

    enum VpnType {
        L2VPN,
        L3VPN,
    }

    /**
     * Each source carries the display string returned by getValue, for example COMPOSED_VPN gives
     * "ComposedVPN".
     */
    enum Source {
        COMPOSED_VPN("ComposedVPN"),
        VPN_NODE("VPNNode"),
        SEGMENT_VPN("SegmentVPN"),
        TP("TP"),
        AP("AP"),
        ;

        private final String value;

        Source(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    enum CmpVpnOpType {
        CREATE("create"),
        MODIFY("modify"),
        DELETE("delete"),
        NONE("none");

        String type;

        CmpVpnOpType(String type) {
            this.type = type;
        }

        /**
         * Matches the operation string ignoring case, so "Modify" gives MODIFY. Null or any
         * unknown string falls through to NONE, because equalsIgnoreCase(null) is false.
         */
        public static CmpVpnOpType getByType(String out) {
            for (CmpVpnOpType value : values()) {
                if (value.getType().equalsIgnoreCase(out)) {
                    return value;
                }
            }
            return NONE;
        }

        public String getType() {
            return type;
        }
    }
}
