/*
 * Expansion counts: the total as an Integer and those still to be expanded as a Long.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Expand {
    private Integer all;
    private Long toBeExpanded;
}
