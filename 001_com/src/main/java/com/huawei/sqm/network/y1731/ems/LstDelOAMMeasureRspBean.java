package com.huawei.sqm.network.y1731.ems;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * LstDelOAMMeasureRspBean of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class LstDelOAMMeasureRspBean extends AbstractU2AMO implements U2AMO {
    private List<EthOAMLMDMInstanceKeyList> lstDelOAMMeasureRsp;
}
