/*
 * Identity of a MEP: its model key, the names of its MA and MD, and iMPID. MEPModel and RMEPModel
 * both embed it.
 */
package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MEPBase of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MEPBase extends AbstractU2AMO implements U2AMO {
    private EthOAMModelKey fdn;

    private String strMAName;

    private String strMDName;

    private int iMPID;

    public int getiMPID() {
        return iMPID;
    }

    public void setiMPID(int iMPID) {
        this.iMPID = iMPID;
    }
}
