/*
 * Lombok bean of boxed start and end bounds; either may be null.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class Range {
    private Integer start;

    private Integer end;
}
