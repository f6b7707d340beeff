package com.huawei.sqm.util;

import java.util.List;

import lombok.Data;

/**
 * Command answer of an NE through the element manager.
 */
@Data
public class EMSNECommRsp {
    private List<NECommParam> neCommParamList;
}
