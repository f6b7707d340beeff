/*
 * Holds the connector lookup path; callers replace its {protocol} placeholder.
 */
package com.huawei.sqm.southapi.forward.setting;

/**
 * URLDefine
 *
 */
public interface UrlDefine {
    String QRY_CONNECTOR_URL = "/rest/ies/driverrouter/v1/connector/url?protocol={protocol}&serviceUrl=/v1/message";
}
