package com.syberel.ifit.model;

import lombok.Data;

/**
 * A column of a data query: name and type.
 */
@Data
public class Column {
    private String name;
    private String type;
}
