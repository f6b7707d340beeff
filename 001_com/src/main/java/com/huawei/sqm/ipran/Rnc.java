/*
 * A persisted RNC record of id, name and type.
 */
package com.huawei.sqm.ipran;

import com.huawei.sqm.persistence.SqmEntity;

import lombok.Data;

/**
 * An RNC.
 */
@SqmEntity
@Data
public class Rnc {
    private long id;

    private String name;

    private String type;
}
