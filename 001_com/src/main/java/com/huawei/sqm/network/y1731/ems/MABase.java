/*
 * Base data of an MA in the element manager's model. It is keyed by an EthOAMModelKey and named by
 * its MA and MD names, and the create-MA messages and MAModel carry it.
 */
package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MABase of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MABase extends AbstractU2AMO implements U2AMO {
    private EthOAMModelKey fdn;

    /**
     * Boxed like iCCInterval and iPacketPriority, so these fields can be null when unset, while
     * iVLL and iMdLevel read 0.
     */
    private Integer poProtocalStandard;

    private String poServiceFdn;

    private String strMAName;

    private String strMDName;

    private Integer iCCInterval;

    private Integer iPacketPriority;

    private int iVLL;

    private int iMdLevel;

    private String iMDID;

    /**
     * The hand-written accessors keep the bean property names iCCInterval, iVLL, iMDID and the
     * like.
     */
    public Integer getiCCInterval() {
        return iCCInterval;
    }

    public Integer getiPacketPriority() {
        return iPacketPriority;
    }

    public int getiVLL() {
        return iVLL;
    }

    public void setiVLL(int iVLL) {
        this.iVLL = iVLL;
    }

    public int getiMdLevel() {
        return iMdLevel;
    }

    public void setiMdLevel(int iMdLevel) {
        this.iMdLevel = iMdLevel;
    }

    public void setiCCInterval(Integer iCCInterval) {
        this.iCCInterval = iCCInterval;
    }

    public void setiPacketPriority(Integer iPacketPriority) {
        this.iPacketPriority = iPacketPriority;
    }

    public String getiMDID() {
        return iMDID;
    }

    public void setiMDID(String iMDID) {
        this.iMDID = iMDID;
    }
}
