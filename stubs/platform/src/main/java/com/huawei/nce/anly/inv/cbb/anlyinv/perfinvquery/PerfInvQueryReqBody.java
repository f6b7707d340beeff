/*
 * Stand-in for a prepared inventory query (com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryReqBody):
 * the URL to post to and the request body (see PerfInvQueryService).
 */
package com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PerfInvQueryReqBody {
    private String url;

    private Map<String, Object> request;
}
