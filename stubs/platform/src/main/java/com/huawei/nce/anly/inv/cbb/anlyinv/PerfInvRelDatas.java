/*
 * Stand-in for the performance inventory's relation answer (com.huawei.nce.anly.inv.cbb.anlyinv.PerfInvRelDatas):
 * the relation rows (src_uuid, dst_uuid, ...) keyed by relation id.
 */
package com.huawei.nce.anly.inv.cbb.anlyinv;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

@Data
public class PerfInvRelDatas {
    private Map<String, Map<String, Object>> datas = new LinkedHashMap<>();

    private long totalCount;
}
