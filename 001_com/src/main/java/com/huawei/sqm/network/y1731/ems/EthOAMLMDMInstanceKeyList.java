/*
 * Pairs a list of measurement instance keys with an ErrInfoReturn status. The start and delete
 * responses are lists of these.
 */
package com.huawei.sqm.network.y1731.ems;

import com.syberel.y1731.model.ErrInfoReturn;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * EthOAMLMDMInstanceKeyList of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class EthOAMLMDMInstanceKeyList extends AbstractU2AMO implements U2AMO {
    /**
     * Starts empty, so keys can be added to a fresh instance without a null check.
     */
    private List<EthOAMLMDMInstanceKey> lstOAMMeasureIndex = new ArrayList<>();

    private ErrInfoReturn oReturn;

    public ErrInfoReturn getoReturn() {
        return oReturn;
    }
}
