/*
 * Lombok bean pairing a type string with a Column.
 */
package com.syberel.ifit.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Order {
    private String type;
    private Column column;
}
