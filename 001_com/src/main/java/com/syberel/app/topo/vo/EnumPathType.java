/*
 * Selects which link graph GraphCache builds and caches shortest paths over.
 */
package com.syberel.app.topo.vo;

public enum EnumPathType {

    IGPLINK_PATH,

    IPLINK_L2LINK_PATH
}
