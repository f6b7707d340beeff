package com.huawei.sqm.network.y1731.ems;

import com.syberel.y1731.model.ErrInfoReturn;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * BeanAddMEPRsp of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BeanAddMEPRsp extends AbstractU2AMO implements U2AMO {
    private ErrInfoReturn oReturn;

    public ErrInfoReturn getoReturn() {
        return oReturn;
    }
}
