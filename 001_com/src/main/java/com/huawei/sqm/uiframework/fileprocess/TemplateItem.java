package com.huawei.sqm.uiframework.fileprocess;

import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * A sheet of a template: its name, i18n key, columns, the class an imported row is read into
 * (itemClass) and the class that fills the sheet on export (processorClass, a DataFileProcessor).
 */
@Data
public class TemplateItem {
    private String itemName;

    private String itemMsgKey;

    private String itemClass;

    private String processorClass;

    private List<TemplateTitle> titles = new ArrayList<>();

    /**
     * The sheet's name in a language.
     *
     * @param locale language
     * @return name (the item name where the key has no text)
     */
    public String getItemMsgValue(Locale locale) {
        if (itemMsgKey == null) {
            return itemName;
        }
        String text = ResourceUtil.getMessage(itemMsgKey, locale);
        return text == null ? itemMsgKey : text;
    }

    /**
     * Whether imported rows are read into an item class.
     *
     * @return true when the item names one
     */
    public boolean haveItemClass() {
        return StringUtils.isNotBlank(itemClass);
    }
}
