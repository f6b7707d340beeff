/*
 * Lombok data holder for a third-party reflector's manufacturer, product type, two special URLs
 * and entity.
 */
package com.syberel.srv.network.testmgr.vo;

import lombok.Data;

@Data
public class ThirdPartyReflectorInfo {

    private String manufacturer;

    private String productType;

    private String specialURLC;

    private String specialURLD;

    private String reflectorEntity;
}
