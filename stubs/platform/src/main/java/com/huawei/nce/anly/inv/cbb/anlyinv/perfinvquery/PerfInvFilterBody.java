/*
 * Stand-in for one condition of an inventory query (com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvFilterBody):
 * its name (which the where relation refers to), the column, the operator ("=", "in", "IS", ...) and the value.
 */
package com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PerfInvFilterBody {
    private String filterName;

    private String columnName;

    private String operator;

    private Object columnValue;
}
