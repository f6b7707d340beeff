/*
 * An expand count as a Long, against a total as an Integer.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VllExpand {
    private Long expandCount;
    private Integer totalCount;
}
