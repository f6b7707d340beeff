package com.huawei.sqm.ipran;

import lombok.Data;

/**
 * A priority.
 */
@Data
public class Priority {
}
