/*
 * Functions whose enum names form the key suffix in ConfigFactory.
 */
package com.syberel.ifit.config.service.configuration;

public enum FunctionEnum {
    WHITE_GROUP_LIST,
    IFIT_E2E_INSTANCE
}
