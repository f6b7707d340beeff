/*
 * Result of one enable entry: the iNEID it concerns and its ErrInfoReturn status.
 * MeasureRecBatchEnableRsp lists these results.
 */
package com.huawei.sqm.network.y1731.ems;

import com.syberel.y1731.model.ErrInfoReturn;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MeasureRecEnableRsp of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MeasureRecEnableRsp extends AbstractU2AMO implements U2AMO {
    private String iNEID;

    private ErrInfoReturn oReturn;

    /**
     * Hand-named so that the property reads as iNEID.
     */
    public String getiNEID() {
        return iNEID;
    }

    public void setiNEID(String iNEID) {
        this.iNEID = iNEID;
    }

    public ErrInfoReturn getoReturn() {
        return oReturn;
    }
}
