/*
 * Adds source interface resource UUIDs to VLL monitor keys.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll;

import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.Map;
import java.util.Set;

public final class VllFuns {
    private VllFuns() {
    }

    /**
     * Changes the keys in place and returns the same key set. Where the inventory holds the key's
     * source node and interface index, the UUID is copied and the index is reset to 0; keys
     * without a match are left unchanged.
     */
    public static Set<VllMonitorKey> prepareKey(Map<IFIndex, IFInfo> ifMap,
                                                Map<VllMonitorKey, Map<Long, Flow<RawIfit>>> flows) {
        for (VllMonitorKey monitorKey : flows.keySet()) {
            IFInfo ifInfo = ifMap.get(new IFIndex(monitorKey.getSrcNodeId(), monitorKey.getSrcIfIndex()));
            if (ifInfo != null) {
                monitorKey.setSrcIfRssUuid(ifInfo.getRssUuid());
                monitorKey.setSrcIfIndex(0L);
            }
        }
        return flows.keySet();
    }
}
