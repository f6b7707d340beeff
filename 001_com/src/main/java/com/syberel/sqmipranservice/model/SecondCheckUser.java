/*
 * Carries the two fields of a second authentication check.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class SecondCheckUser {
    private String secondAuthP;
    private String secondAuthU;
}
