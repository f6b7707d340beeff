package com.syberel.cbb.alarm;

import lombok.Data;

/**
 * Alarm query: the data type (current or history) and the query context.
 */
@Data
public class AlarmQueryParam {
    private String dataType;
    private QueryContext query;
}
