package com.huawei.sqm.util;

import lombok.Data;

/**
 * Command request to an NE through the element manager.
 */
@Data
public class EMSNECommReq {
}
