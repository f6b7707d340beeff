/*
 * Lombok bean for a probe test source: device and interface ids and names, source address and VRF.
 * The product type allows only NEU200.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class TwampSrcProbe {
    public enum ProductTypeEnum {
        NEU200
    }

    private String srcDeviceIfId;

    private String srcDeviceId;

    private String srcDeviceName;

    private String srcDeviceIFName;

    private String sourceAddress;

    private ProductTypeEnum productType;

    private String vrfName;
}
