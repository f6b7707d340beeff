package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * An alarm serial number with the time the alarm occurred, as the alarm history service takes and returns it.
 */
@Data
public class AlarmCsnWithOccurUtc {
    private Long csn;
    private Long occurUtc;
}
