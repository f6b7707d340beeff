package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MDBase of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MDBase extends AbstractU2AMO implements U2AMO {
    private EthOAMModelKey fdn;

    private int level;

    private String mDName;

    private String mDID;
}
