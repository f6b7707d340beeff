/*
 * Low and high bounds of a threshold, both kept as strings.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Threshold {
    private String lowValue;
    private String highValue;
}
