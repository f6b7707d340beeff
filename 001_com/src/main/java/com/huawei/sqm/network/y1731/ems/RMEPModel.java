/*
 * An RMEP entry of an MAModel, holding its MEPBase plus two integer settings. Add-RMEP requests
 * carry lists of these entries.
 */
package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * RMEPModel of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class RMEPModel extends AbstractU2AMO implements U2AMO {
    private int poPortTrigger;

    private int poStatus;

    private MEPBase oBase;

    public MEPBase getoBase() {
        return oBase;
    }

    public void setoBase(MEPBase oBase) {
        this.oBase = oBase;
    }
}
