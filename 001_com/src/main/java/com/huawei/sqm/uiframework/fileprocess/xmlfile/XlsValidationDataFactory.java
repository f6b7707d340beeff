package com.huawei.sqm.uiframework.fileprocess.xmlfile;

import com.huawei.sqm.uiframework.fileprocess.TemplateTitle;
import com.huawei.sqm.uiframework.validate.ValidationData;

/**
 * Gives the values the cells of a column may take; subclasses fill them from the inventory.
 */
public class XlsValidationDataFactory {
    /**
     * The values of a column.
     *
     * @param title column
     * @return values
     */
    public ValidationData getValidationData(TemplateTitle title) {
        ValidationData data = new ValidationData();
        data.setName(title.getName());
        initValidationData(data, title);
        return data;
    }

    /**
     * Fills the values of a column; this base class lists none.
     *
     * @param validationData values to fill
     * @param title column
     */
    protected void initValidationData(ValidationData validationData, TemplateTitle title) {
    }
}
