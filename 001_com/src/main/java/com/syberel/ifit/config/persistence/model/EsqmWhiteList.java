/*
 * Lombok generates the accessors for a white list's numeric id and name.
 */
package com.syberel.ifit.config.persistence.model;

import lombok.Data;

/**
 * ESQM white list.
 */
@Data
public class EsqmWhiteList {
    private long id;
    private String name;
}
