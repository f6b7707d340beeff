/*
 * One entry of EthOAMLMDMMeasureInfo's parameter list, holding an neID, a name and integer
 * settings that read 0 when unset.
 */
package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * EthOAMMeasureParaInfo of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class EthOAMMeasureParaInfo extends AbstractU2AMO implements U2AMO {
    private String neID;

    private int poiCount;

    private int poiDirection;

    private int poiLmepID;

    private int poiPriority;

    private int poiReceiveEnable;

    private int poiRmepID;

    private String strName;

    private int iEndType;

    private int poiInterval;

    /**
     * Named so that bean introspection exposes the property as iEndType.
     */
    public int getiEndType() {
        return iEndType;
    }

    public void setiEndType(int iEndType) {
        this.iEndType = iEndType;
    }
}
