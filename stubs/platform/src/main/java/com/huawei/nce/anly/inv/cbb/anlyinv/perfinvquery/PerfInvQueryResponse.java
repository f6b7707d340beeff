/*
 * Stand-in for one page of an inventory query (com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryResponse):
 * the rows keyed by resource id, the page size and the mark of the next page ("<query>_<page>", empty on the last).
 */
package com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

@Data
public class PerfInvQueryResponse {
    private Map<String, Map<String, Object>> invdata = new LinkedHashMap<>();

    private int pageSize;

    private String mark;

    private long totalCount;
}
