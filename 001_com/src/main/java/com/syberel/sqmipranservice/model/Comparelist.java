/*
 * A comparison logic string with the thresholds it applies to.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class Comparelist {
    private String compareLogic;
    private List<Threshold> threshold;
}
