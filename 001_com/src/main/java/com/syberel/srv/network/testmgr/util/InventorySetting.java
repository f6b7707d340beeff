/*
 * Inventory metadata types. Two interfaces describe named field codes: Inventory adds a length and
 * a conversion flag, ResType has only a name and value. Enums cover operation kinds, common field
 * codes with maximum lengths, relation attribute names, and boolean string/number pairs. In this
 * file only COMMON implements Inventory.
 */
package com.syberel.srv.network.testmgr.util;

/**
 * invsetting
 *
 */
public interface InventorySetting {
    /**
     * 新增模块接口的成员和值
     */
    interface Inventory {
        /**
         * 获取名称
         *
         * @return String
         */
        String getName();

        /**
         * 获取值
         *
         * @return String
         */
        String getValue();

        /**
         * 获取长度
         *
         * @return int
         */
        int getLength();

        /**
         * 是否需要转换数据库中的值和表模型的值
         *
         * @return 值转换
         */
        boolean isNeedConvert();
    }

    /**
     * 资源类型接口的成员和值
     */
    interface ResType {
        /**
         * 获取名称
         *
         * @return String
         */
        String getName();

        /**
         * 获取值
         *
         * @return String
         */
        String getValue();
    }

    /**
     * 操作类型
     */
    enum OpertType {
        /**
         * Each constant carries its lowercase operation word, returned by getName.
         */
        ADD("add"), UPDATE("update"), DELETE("delete");
        private final String name;

        public String getName() {
            return name;
        }

        OpertType(String name) {
            this.name = name;
        }
    }

    /**
     * ani common 模块 字段名和值、字段长度
     */
    enum COMMON implements Inventory {
        /**
         * Codes run from "1001" upward. Entries built with the two-argument constructor report a
         * length of 0. MULTIUUID and OUTER_UUID have empty names, and OUTER_UUID's "1902" matches
         * Constant.NE_EMSUUID.
         */
        DSRCRESID("dsrcResID", "1001", 255), SHOW_NAME("showName", "1002", 255),
        DSRCID("dsrcID", "1003"),
        UUID("uuid", "1004"),
        ISMONITORED("ismonitored", "1005"),
        DOMAIN_TYPE("domainType", "1104", 1024),
        SOLUTION_TYPE("solutionType", "1105", 255),
        MULTIUUID("", "1901"),
        OUTER_UUID("", "1902");

        private final String name;

        private final String value;

        private final int length;

        COMMON(String name, String value) {
            this(name, value, 0);
        }

        COMMON(String name, String value, int length) {
            this.name = name;
            this.value = value;
            this.length = length;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public int getLength() {
            return length;
        }

        /**
         * Fixed at false for every COMMON field, so none of them asks for value conversion.
         */
        @Override
        public boolean isNeedConvert() {
            return false;
        }
    }

    /**
     * 关系类型
     */
    enum RELATION {
        /**
         * Attribute names used for relation records, such as "dst_uuid" and "servicetype".
         */
        DST_UUID("dst_uuid"), SRC_UUID(
                "src_uuid"), DST_TYPE("dst_type"), SERVICET_TYPE(
                "servicetype");

        private final String name;

        RELATION(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 布尔值（字符串与数字）
     */
    enum VALUES {
        /**
         * Pairs each boolean with a text form and a numeric-string form, for example TRUE gives
         * "true" and "1".
         */
        FALSE("false", "0"), TRUE("true", "1");

        private final String name;

        private final String value;

        VALUES(String name, String value) {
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
