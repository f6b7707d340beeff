/*
 * Response to a batch enable request, carrying a list of MeasureRecEnableRsp entries and an
 * ErrInfoReturn status.
 */
package com.huawei.sqm.network.y1731.ems;

import com.syberel.y1731.model.ErrInfoReturn;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MeasureRecBatchEnableRsp of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MeasureRecBatchEnableRsp extends AbstractU2AMO implements U2AMO {
    private List<MeasureRecEnableRsp> lstMeasureRecEnableRsltInfo;

    private ErrInfoReturn oReturn;

    /**
     * Exposes oReturn under that bean property name.
     */
    public ErrInfoReturn getoReturn() {
        return oReturn;
    }
}
