/*
 * One entry of a batch enable request. It identifies its target by MD name, MA name, iMepID and
 * iNEID, and adds three integer enable settings. MeasureRecBatchEnableReq sends a list of these
 * entries.
 */
package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MeasureRecEnableReq of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MeasureRecEnableReq extends AbstractU2AMO implements U2AMO {
    private String strMAName;

    private String strMDName;

    private int iEnableSingleLossReceiveC;

    private int iEnableSingleLossReceiveC8021p;

    private int iEnableTwoDelayReceiveC;

    private int iMepID;

    /**
     * MeasureRecEnableRsp has a field of the same name and type.
     */
    private String iNEID;

    /**
     * Each accessor here is written by hand, so bean introspection names the property with a
     * lowercase first letter, for example iEnableSingleLossReceiveC.
     */
    public int getiEnableSingleLossReceiveC() {
        return iEnableSingleLossReceiveC;
    }

    public void setiEnableSingleLossReceiveC(int iEnableSingleLossReceiveC) {
        this.iEnableSingleLossReceiveC = iEnableSingleLossReceiveC;
    }

    public int getiEnableSingleLossReceiveC8021p() {
        return iEnableSingleLossReceiveC8021p;
    }

    public void setiEnableSingleLossReceiveC8021p(int iEnableSingleLossReceiveC8021p) {
        this.iEnableSingleLossReceiveC8021p = iEnableSingleLossReceiveC8021p;
    }

    public int getiEnableTwoDelayReceiveC() {
        return iEnableTwoDelayReceiveC;
    }

    public void setiEnableTwoDelayReceiveC(int iEnableTwoDelayReceiveC) {
        this.iEnableTwoDelayReceiveC = iEnableTwoDelayReceiveC;
    }

    public int getiMepID() {
        return iMepID;
    }

    public void setiMepID(int iMepID) {
        this.iMepID = iMepID;
    }

    public String getiNEID() {
        return iNEID;
    }

    public void setiNEID(String iNEID) {
        this.iNEID = iNEID;
    }
}
