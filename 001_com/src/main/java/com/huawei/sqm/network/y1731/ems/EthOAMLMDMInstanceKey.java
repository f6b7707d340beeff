package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * EthOAMLMDMInstanceKey of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class EthOAMLMDMInstanceKey extends AbstractU2AMO implements U2AMO {
    private String instanceFDN;

    private String neID;
}
