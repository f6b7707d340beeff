/*
 * Holds the database name that both DAO base classes pass when requesting mappers.
 */
package com.syberel.ifit.dao;

public class DBConstant {
    /**
     * 数据库dbName
     */
    public static final String DB_NAME = "anlyidn5gservicedb";
}
