/*
 * A MEP entry of the model, combining its MEPBase, an oCTPKey, an interface name, a VLAN ID and
 * integer settings.
 */
package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MEPModel of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MEPModel extends AbstractU2AMO implements U2AMO {
    private int iDirection;

    private MEPBase oBase;

    private EthOAMModelKey oCTPKey;

    private int poCcmSendStatus;

    private int poMeasure;

    private int poMepType;

    private String strIfName;

    private int vlanID;
}
