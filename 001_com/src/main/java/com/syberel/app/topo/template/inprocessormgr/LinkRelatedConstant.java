/*
 * Shared constants for link template import: inventory resource types, attribute names used both
 * in query field lists and as keys of in-memory maps, the template column names read from each
 * row, and message keys for errors and operation logs.
 */
package com.syberel.app.topo.template.inprocessormgr;

/**
 * 链路配置常量
 *
 */
public final class LinkRelatedConstant {

    /**
     * Inclusive upper bound checked by isIllegal: 230 characters pass, 231 fail.
     */
    static final int MAX_STR_LENGTH = 230;
    /**
     * Joins interface and device names into lookup keys such as "GE0/0/1_NE-A".
     */
    static final String UNDER_LINE = "_";
    static final String RES_IGPLINK = "IGPLink";
    static final String RES_IPLINK = "IPLink";
    static final String RES_NE_INTERFACE = "NEInterface";
    static final String RES_NODEB = "Nodeb";
    static final String RES_RNCINF = "RNCInterface";
    static final String RES_PROBE = "ExternalProbe";
    static final String RES_PROBE_INF = "ExternalProbeInterface";
    static final String SHOW_NAME = "showName";
    static final String UUID = "uuid";
    static final String DSRC_RES_ID = "dsrcResID";
    static final String DEV_NAME = "devName";
    static final String DEV_ID = "devID";
    static final String RNC_ID = "rncId";
    static final String RNC_NAME = "rncName";
    /**
     * Data-map keys of each template row; getSrcKey, getDstKey and queryIfs read row values under
     * these names.
     */
    static final String TEMPLATE_SRC_DEV_NAME = "srcDeviceName";
    static final String TEMPLATE_SRC_IF_NAME = "srcDeviceIfName";
    static final String TEMPLATE_DST_DEV_NAME = "destDeviceName";
    static final String TEMPLATE_DST_IF_NAME = "destDeviceIfName";
    static final String LINK_INFO_INCOMPLETE = "sqm.app.topo.template.link.info.incomplete";
    static final String LINK_NAME_KEY = "sqm.app.topo.template.link.showname";
    static final String DEVINFO_NOT_EXIST_ERROR_KEY = "sqm.app.topo.link.notExist";
    static final String LINK_KEY = "sqm.app.topo.sheet.name.link";
    static final String LINK_EXIST_ERROR_KEY = "sqm.app.topo.link.isExist";
    static final String LINK_IMPORT_OPER = "useroperate.log.import.link";
    static final String LINK_DELETE_OPER = "useroperate.log.import.deletelink";
    static final String LINK_IMPORT_DETAIL = "com.syberel.app.topo.importLink.detail";
    static final String LINK_DELETE_DETAIL = "com.syberel.app.topo.importLink.deletedetail";


    private LinkRelatedConstant() {

    }

}
