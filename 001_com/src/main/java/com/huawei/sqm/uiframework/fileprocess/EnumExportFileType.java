package com.huawei.sqm.uiframework.fileprocess;

/**
 * Workbook formats of exports: .xls, .xlsx, and .xlsx written row by row (for large exports).
 */
public enum EnumExportFileType {
    HSSF("xls"),
    XSSF("xlsx"),
    SXSSF("xlsx");

    private final String extension;

    EnumExportFileType(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
