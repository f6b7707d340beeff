package com.huawei.sqm.util;

import lombok.Data;

/**
 * Command answer of an NE through the element manager.
 */
@Data
public class EMSNECommRsp {
}
