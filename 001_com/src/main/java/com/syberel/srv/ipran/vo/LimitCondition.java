/*
 * Holds a start index and a count, with accessors generated by Lombok @Data.
 */
package com.syberel.srv.ipran.vo;

import lombok.Data;

@Data
public class LimitCondition {
    private int startIndex;
    private int count;
}
