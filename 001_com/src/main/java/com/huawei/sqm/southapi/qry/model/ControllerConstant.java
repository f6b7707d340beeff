/*
 * Default system id and product name used when resolving a controller.
 */
package com.huawei.sqm.southapi.qry.model;

public interface ControllerConstant {

    String SYSTEM_ID_DEFAULT = "100";

    String PRODUCT_NAME_DEFAULT = "NCE-IP";
}
