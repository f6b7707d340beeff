/*
 * Lombok bean holding a total count and a list of untyped items; nothing here keeps total equal to
 * the list size.
 */
package com.syberel.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class GetExportStatusResp {
    private int total;

    private List<Object> data;
}
