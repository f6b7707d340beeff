/*
 * Stand-in for the multi-REST client's HTTP methods (com.huawei.u2020.u2020ipcommon.multirest.model.MethodEnum).
 */
package com.huawei.u2020.u2020ipcommon.multirest.model;

public enum MethodEnum {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}
