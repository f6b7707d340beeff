/*
 * Picks the side; OamReq turns SRC into SOURCE_ keys and DEST into SINK_ keys.
 */
package com.syberel.y1731.model;

public enum OamNodeType {

    /**
     * 源端元素
     */
    SRC,

    /**
     * 目的端元素
     */
    DEST
}
