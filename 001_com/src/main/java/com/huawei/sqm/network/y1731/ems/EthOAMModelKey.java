package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * EthOAMModelKey of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class EthOAMModelKey extends AbstractU2AMO implements U2AMO {
    private String fdn;

    private String neID;

    private String poSerialNum;

    private String strMOC;
}
