/*
 * Stand-in for the NE device NQA schema bean com.huawei.neu100s.schema.EditOperation (generated from the device's edit-config
 * schema): the edit-config operation of an entry.
 */
package com.huawei.neu100s.schema;

public enum EditOperation {
    CREATE,
    MERGE,
    REPLACE,
    DELETE,
    REMOVE
}
