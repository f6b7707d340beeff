package com.huawei.sqm.network.y1731.ems;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * LstStartOAMMeasureRspBean of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class LstStartOAMMeasureRspBean extends AbstractU2AMO implements U2AMO {
    private List<EthOAMLMDMInstanceKeyList> lstStartOAMMeasureRsp;
}
