package com.utraffic.mbbcbb.syncinv.setting;

/**
 * Inventory settings: resource types and the common properties of every resource, each a name and the property
 * code the inventory uses.
 */
public interface InventorySetting {
    /**
     * A resource type.
     */
    interface ResType {
        /**
         * name
         *
         * @return String
         */
        String getName();

        /**
         * type code
         *
         * @return String
         */
        String getValue();
    }

    /**
     * Properties every resource has.
     */
    enum COMMON {
        UUID("uuid", "1004"),
        COMMONUUID("commonuuid", "1901");

        private final String name;

        private final String value;

        COMMON(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
