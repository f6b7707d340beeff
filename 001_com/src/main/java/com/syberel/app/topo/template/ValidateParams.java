/*
 * Holds one template cell's value, its empty flag, its header field, its template column name and
 * its row number. Every field is final and set only through the constructor.
 */
package com.syberel.app.topo.template;

/**
 * 校验是否合法，封装一些参数 
 * 
 */
public class ValidateParams {
    /**
     * 需要处理的值
     */
    private final String val;

    /**
     * 是否为空
     */
    private final boolean isNul;

    /**
     * 表头
     */
    private final String field;

    /**
     * 对应的文档的列的名称
     */
    private final String templateItem;

    /**
     * 当前处理的行号
     */
    private final int rowNum;

    /**
     * The isNull argument is stored in isNul and read back through isNull().
     */
    public ValidateParams(String val, boolean isNull, String field, String templateItem, int rowNum) {
        this.val = val;
        this.isNul = isNull;
        this.field = field;
        this.templateItem = templateItem;
        this.rowNum = rowNum;
    }

    public boolean isNull() {
        return isNul;
    }

    public String getVal() {
        return val;
    }

    public String getField() {
        return field;
    }

    public String getTemplateItem() {
        return templateItem;
    }

    public int getRowNum() {
        return rowNum;
    }

}
