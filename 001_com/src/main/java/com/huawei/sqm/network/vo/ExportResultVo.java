package com.huawei.sqm.network.vo;

import lombok.Data;

/**
 * Parameters of a result export.
 */
@Data
public class ExportResultVo {
}
