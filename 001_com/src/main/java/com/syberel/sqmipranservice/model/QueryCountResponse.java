/*
 * Holds the single count that a count query returns.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class QueryCountResponse {
    private Integer count;
}
