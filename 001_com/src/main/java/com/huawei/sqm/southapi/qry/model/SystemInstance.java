/*
 * Holds a system instance's native id and product name.
 */
package com.huawei.sqm.southapi.qry.model;

import lombok.Data;

/**
 * A system instance.
 */
@Data
public class SystemInstance {
    private String nativeId;

    private String productName;
}
