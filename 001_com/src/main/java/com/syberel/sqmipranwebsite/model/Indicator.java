/*
 * Lombok bean pairing an indicator id and result type with a boxed Double value that may be null.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class Indicator {
    private Integer indicatorId;

    private Integer resType;

    private Double value;
}
