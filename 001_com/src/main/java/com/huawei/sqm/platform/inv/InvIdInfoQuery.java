package com.huawei.sqm.platform.inv;

import com.huawei.sqm.platform.inv.model.InvIdInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Looks up the inventory uuids of resource instances by their resource instance ids
 * ("res_ins_id" of every resource type, solution type all).
 */
public class InvIdInfoQuery {
    private static final String RES_INS_ID = "res_ins_id";

    private static final String ALL_RES_TYPES = "ALL";

    /**
     * The ids of resource instances.
     *
     * @param resInsIds resource instance ids
     * @return id information by resource instance id (none for unknown ids or on failure)
     */
    public Map<String, InvIdInfo> queryByResInsId(Set<String> resInsIds) {
        Map<String, InvIdInfo> result = new HashMap<>();
        if (resInsIds == null || resInsIds.isEmpty()) {
            return result;
        }
        GpInvQuery query = new GpInvQuery(ALL_RES_TYPES, EnumSolutionType.ALL.getValue(), false);
        query.setPropertyList(new String[] {RES_INS_ID, "uuid"});
        query.setGroupAttrName(RES_INS_ID);
        query.addFilters(RES_INS_ID, resInsIds);
        for (Map.Entry<String, Map<String, String>> e : query.queryQuietly().entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            InvIdInfo info = new InvIdInfo();
            info.setUuid(e.getValue().get("uuid"));
            result.put(e.getKey(), info);
        }
        return result;
    }
}
