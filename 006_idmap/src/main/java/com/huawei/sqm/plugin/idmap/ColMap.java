/*
 * Serializable holder pairing one native-id column name with the record columns that receive its
 * mapped longjing id.
 */
package com.huawei.sqm.plugin.idmap;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ColMap implements Serializable {
    private static final long serialVersionUID = 8510128208853346373L;

    private String nativeIdCol;

    private List<String> ljIdCols;

}
