/*
 * KPI instance answer holding an existence value as a Long.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class KpiInstanceRsp {
    private Long existence;
}
