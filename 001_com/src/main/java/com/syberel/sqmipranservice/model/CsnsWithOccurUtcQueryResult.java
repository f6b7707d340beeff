/*
 * Alarm serial numbers with their occurrence times, plus a size-exceeded flag.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class CsnsWithOccurUtcQueryResult {
    private List<AlarmCsnWithOccurUtc> csnsWithOccurUtc;
    private Boolean sizeExceeded;
}
