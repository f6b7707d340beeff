package com.huawei.sqm.persistence;

/**
 * How an enum property is stored: by its ordinal or by its constant name.
 */
public enum SqmEnumType {
    ORDINAL,
    STRING
}
