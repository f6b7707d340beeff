package com.huawei.sqm.platform.inv.model;

import lombok.Data;

/**
 * Inventory id information.
 */
@Data
public class InvIdInfo {
    private String uuid;
}
