package com.huawei.sqm.platform.persist.genericdao;

/**
 * Sort order of a GenericDao query on one property.
 */
public final class Order {
    private final String propertyName;

    private final boolean ascending;

    private Order(String propertyName, boolean ascending) {
        this.propertyName = propertyName;
        this.ascending = ascending;
    }

    /**
     * Ascending order on a property.
     *
     * @param propertyName property
     * @return order
     */
    public static Order asc(String propertyName) {
        return new Order(propertyName, true);
    }

    /**
     * Descending order on a property.
     *
     * @param propertyName property
     * @return order
     */
    public static Order desc(String propertyName) {
        return new Order(propertyName, false);
    }

    public String getPropertyName() {
        return propertyName;
    }

    public boolean isAscending() {
        return ascending;
    }

    @Override
    public String toString() {
        return propertyName + (ascending ? " asc" : " desc");
    }
}
