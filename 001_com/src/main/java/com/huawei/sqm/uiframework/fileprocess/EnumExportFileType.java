package com.huawei.sqm.uiframework.fileprocess;

/**
 * Workbook kinds.
 */
public enum EnumExportFileType {
    HSSF,
    XSSF,
    SXSSF
}
