package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * ErrInfo of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ErrInfo extends AbstractU2AMO implements U2AMO {
    private int errCode;

    private String strOperDesc;
}
