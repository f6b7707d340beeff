package com.syberel.ifit.util;

/**
 * Operation kinds. The constant names are the only meaning defined here.
 */
public enum OptEnum {

    /**
     * add
     */
    ADD,

    /**
     * delete
     */
    DELETE,

    /**
     * modify
     */
    MODIFY,

    /**
     * modify add
     */
    MODIFY_ADD,

    /**
     * modify delete
     */
    MODIFY_DELETE
}
