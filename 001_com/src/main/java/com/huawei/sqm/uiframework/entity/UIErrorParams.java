package com.huawei.sqm.uiframework.entity;

import java.util.Locale;

import lombok.Data;

/**
 * One error of an imported row: the i18n keys of the field and of the error, the template
 * item (sheet) the row is in, the client's language and the row number (from 1).
 */
@Data
public class UIErrorParams {
    private String fieldKey;

    private String errorKey;

    private String itemKey;

    private Locale locale;

    private int rowNum;

    private Object[] errorArgs;

    public UIErrorParams() {
    }

    public UIErrorParams(String fieldKey, String errorKey, String itemKey, Locale locale, int rowNum) {
        this.fieldKey = fieldKey;
        this.errorKey = errorKey;
        this.itemKey = itemKey;
        this.locale = locale;
        this.rowNum = rowNum;
    }
}
