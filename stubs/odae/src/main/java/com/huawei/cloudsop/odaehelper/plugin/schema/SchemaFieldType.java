// Stands for the analytics engine's plugin API: the type of a schema field.
package com.huawei.cloudsop.odaehelper.plugin.schema;

public enum SchemaFieldType {
    STRING,
    INTEGER,
    LONG,
    DOUBLE,
    BOOLEAN
}
