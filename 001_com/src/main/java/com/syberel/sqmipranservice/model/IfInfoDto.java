/*
 * A list of FDNs with a time value.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class IfInfoDto {
    private List<String> fdns;
    private Long time;
}
