package com.huawei.sqm.network.y1731.ems;

import com.syberel.y1731.model.ErrInfoReturn;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * BeanCreateMDRsp of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BeanCreateMDRsp extends AbstractU2AMO implements U2AMO {
    private ErrInfoReturn oRetrun;

    public ErrInfoReturn getoRetrun() {
        return oRetrun;
    }
}
