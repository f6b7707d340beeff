package com.huawei.sqm.uiframework.fileprocess;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;

import java.util.Locale;

import lombok.Data;

/**
 * A column of a template sheet: the property it fills, its i18n key, whether a value is
 * required, and the class that lists the values a cell may take (an XlsValidationDataFactory).
 */
@Data
public class TemplateTitle {
    private String name;

    private String msgKey;

    private boolean required;

    private String validationClass;

    /**
     * The column header in a language.
     *
     * @param locale language
     * @return header text (the name where the key has no text)
     */
    public String getTitleMsgValue(Locale locale) {
        if (msgKey == null) {
            return name;
        }
        String text = ResourceUtil.getMessage(msgKey, locale);
        return text == null ? msgKey : text;
    }
}
