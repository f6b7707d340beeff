/*
 * Plain enum of three delete scopes, with no fields or methods.
 */
package com.syberel.ifit.config.pool.model;

public enum DeleteEnum {
    /* 只删父实例 */
    DELETE_FATHER,
    /* 只删子实例 */
    DELETE_SON,
    /* 父子实例都删 */
    DELETE_ALL;
}
