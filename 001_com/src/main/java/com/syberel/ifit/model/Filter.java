/*
 * Plain bean grouping three Condition objects (invFilter, dataFilter, extFilter) with an operator
 * string, exposed only through getters and setters.
 */
package com.syberel.ifit.model;

public class Filter {

    private Condition invFilter;
    /**
     * Free-form string; no value is checked or restricted here.
     */
    private String operator;
    private Condition dataFilter;
    private Condition extFilter;

    /**
     * Each getter returns the stored reference, or null if never set.
     */
    public Condition getInvFilter() {
        return invFilter;
    }

    public String getOperator() {
        return operator;
    }

    public Condition getDataFilter() {
        return dataFilter;
    }

    public Condition getExtFilter() {
        return extFilter;
    }

    public void setInvFilter(Condition invFilter) {
        this.invFilter = invFilter;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setDataFilter(Condition dataFilter) {
        this.dataFilter = dataFilter;
    }

    public void setExtFilter(Condition extFilter) {
        this.extFilter = extFilter;
    }


}
