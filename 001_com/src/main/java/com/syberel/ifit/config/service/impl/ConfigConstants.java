/*
 * Holds shared string and number constants for the config service; the class only defines values
 * and cannot be instantiated. In the whitelist service, APP, SOLUTION and MEASURABLE_TYPE_NODE
 * together describe the entity type used when requested node ids are resolved to Node objects from
 * inventory, so changing any of them changes which nodes that lookup finds.
 */
package com.syberel.ifit.config.service.impl;

/**
 * ConfigConstants
 *
 
 */
public final class ConfigConstants {
    /**
     * app.
     */
    public static final String APP = "5GIDN";

    /**
     * SRV6.
     */
    public static final String SRV6 = "SRV6";

    /**
     * VPN analysis
     */
    public static final String VPN_ANALYSIS = "VPN_Analysis";

    /**
     * Solution name that the whitelist service pairs with APP when it builds the node entity type
     * for inventory lookups.
     */
    public static final String SOLUTION = "MobileCarrier";

    /**
     * IP
     */
    public static final String DOMAINTYPE_IP = "ip";

    /**
     * PTN
     */
    public static final String DOMAINTYPE_PTN = "ptn";

    /**
     * minPageIndex.
     */
    public static final int MIN_PAGE_INDEX = 1;

    /**
     * maxPageSize.
     */
    public static final int MAX_PAGE_SIZE = 500;

    /**
     * defaultCount.
     */
    public static final int DEFAULT_COUNT = 0;


    /**
     * MEASURABLE_TYPE_NODE.
     */
    public static final String MEASURABLE_TYPE_NODE = "Node";

    /**
     * MEASURABLE_TYPE_INTERFACE.
     */
    public static final String MEASURABLE_TYPE_INTERFACE = "Interface";

    /**
     * MEASURABLE_TYPE_VRF.
     */
    public static final String MEASURABLE_TYPE_VRF= "Vrf";


    /**
     * MEASURABLE_TYPE_VLL_SERVICE.
     */
    public static final String MEASURABLE_TYPE_VLL_SERVICE = "VllService";

    /**
     * PROPERTY_DOMAIN_TYPE.
     */
    public static final String PROPERTY_DOMAIN_TYPE = "domainType";

    /**
     * PUBLIC_VRF_NAME
     */
    public static final String PUBLIC_VRF_NAME = "public";
    public static final String INV_DEFAULT_OBJECT="Inventory";
    /**
     * name of the white list for IFIT
     */
    public static final String INV_FILTER_WHITELIST = "whiteList";

    /**
     * white list group id
     */
    public static final String INV_FILTER_WHITELIST_GROUP_ID = "whitelistGroupId";

    /**
     * Private constructor so the class is only used through its static fields.
     */
    private ConfigConstants() {

    }
}
