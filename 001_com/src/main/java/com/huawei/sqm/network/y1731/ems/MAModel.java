package com.huawei.sqm.network.y1731.ems;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MAModel of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MAModel extends AbstractU2AMO implements U2AMO {
    private MABase baseInfo;

    private Integer poOperMask;

    private List<MEPModel> polstMEPInfo;

    private List<RMEPModel> rMEPList;
}
