package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MIPModel of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MIPModel extends AbstractU2AMO implements U2AMO {
    private MIPBase oBase;

    public void setoBase(MIPBase oBase) {
        this.oBase = oBase;
    }

    public MIPBase getoBase() {
        return oBase;
    }
}
