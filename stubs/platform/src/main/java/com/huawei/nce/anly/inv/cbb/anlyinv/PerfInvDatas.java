/*
 * Stand-in for the performance inventory's answer (com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvDatas): the rows,
 * keyed by resource id, and the total count.
 */
package com.huawei.nce.anly.inv.cbb.anlyinv;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

@Data
public class PerfInvDatas {
    private Map<String, Map<String, Object>> datas = new LinkedHashMap<>();

    private long totalCount;
}
