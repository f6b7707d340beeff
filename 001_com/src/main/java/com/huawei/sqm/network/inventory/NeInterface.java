package com.huawei.sqm.network.inventory;

import lombok.Data;

/**
 * An interface of an NE.
 */
@Data
public class NeInterface {
}
