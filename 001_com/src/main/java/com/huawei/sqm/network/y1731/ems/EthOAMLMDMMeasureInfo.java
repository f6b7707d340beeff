/*
 * Describes one measurement in the element manager's Y.1731 model. It holds per-entry parameters
 * in lstParaInfo, extra name/value attributes, its own key in oIndex and an EthOAMModelKey in
 * oMaIndex. Create requests, create responses and query responses carry it in lists.
 */
package com.huawei.sqm.network.y1731.ems;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * EthOAMLMDMMeasureInfo of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class EthOAMLMDMMeasureInfo extends AbstractU2AMO implements U2AMO {
    /**
     * Starts null, unlike poExAttrList, so code that reads it must check for null first.
     */
    private List<EthOAMMeasureParaInfo> lstParaInfo;

    private List<NameAndValueString> poExAttrList = new ArrayList<>();

    private int poMeasureMode;

    private String strServiceName;

    private int iEncapType;

    private int iMapType;

    private int iMeasureType;

    private int iTestID;

    private EthOAMLMDMInstanceKey oIndex;

    private EthOAMModelKey oMaIndex;

    /**
     * The hand-written accessors keep the lowercase letter after get and set, so bean
     * introspection names the properties iEncapType, iMapType and so on.
     */
    public int getiEncapType() {
        return iEncapType;
    }

    public void setiEncapType(int iEncapType) {
        this.iEncapType = iEncapType;
    }

    public int getiMapType() {
        return iMapType;
    }

    public void setiMapType(int iMapType) {
        this.iMapType = iMapType;
    }

    public int getiMeasureType() {
        return iMeasureType;
    }

    public void setiMeasureType(int iMeasureType) {
        this.iMeasureType = iMeasureType;
    }

    public int getiTestID() {
        return iTestID;
    }

    public EthOAMLMDMInstanceKey getoIndex() {
        return oIndex;
    }

    public void setoIndex(EthOAMLMDMInstanceKey oIndex) {
        this.oIndex = oIndex;
    }

    public EthOAMModelKey getoMaIndex() {
        return oMaIndex;
    }

    public void setoMaIndex(EthOAMModelKey oMaIndex) {
        this.oMaIndex = oMaIndex;
    }
}
