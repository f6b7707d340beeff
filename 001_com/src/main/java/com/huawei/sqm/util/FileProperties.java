package com.huawei.sqm.util;

import lombok.Data;

/**
 * Properties of a file.
 */
@Data
public class FileProperties {
}
