package com.huawei.sqm.util;

import java.util.List;

import lombok.Data;

/**
 * Command request to an NE through the element manager.
 */
@Data
public class EMSNECommReq {
    private List<String> resourceID;
}
