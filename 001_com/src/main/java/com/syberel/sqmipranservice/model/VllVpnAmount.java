/*
 * Monitored and total counts for one type, with the query time.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VllVpnAmount {
    private Integer monitorCount;
    private Integer totalCount;
    private String type;
    private Long currentQueryTime;
}
