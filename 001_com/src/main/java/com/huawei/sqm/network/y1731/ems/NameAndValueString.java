package com.huawei.sqm.network.y1731.ems;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * NameAndValueString of the element manager's Y.1731 OAM model.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class NameAndValueString extends AbstractU2AMO implements U2AMO {
    private String name;

    private String value;
}
