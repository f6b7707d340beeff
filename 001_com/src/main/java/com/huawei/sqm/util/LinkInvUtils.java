package com.huawei.sqm.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.common.api.RestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relations between inventory resources: GET {@value #REL_URL} (source resource spec) with the
 * parameters srcIDList (JSON array) and dstResType, answered as {"data": {srcId: [dstId, ...]}}.
 */
public final class LinkInvUtils {
    /**
     * Relation data URL.
     */
    public static final String REL_URL = "/rest/perfinvolapanlyservice/v1/reldata/resspec/%s";

    private static final Logger LOGGER = LoggerFactory.getLogger(LinkInvUtils.class);

    private LinkInvUtils() {
    }

    /**
     * The ids of the resources of a type that resources of another type relate to.
     *
     * @param srcResType source resource type
     * @param dstResType target resource type
     * @param srcIds source ids
     * @return target ids, each once, in answer order (none on failure)
     */
    public static List<String> getGPLink(String srcResType, String dstResType, List<String> srcIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("srcIDList", srcIds);
        params.put("dstResType", dstResType);
        Set<String> ids = new LinkedHashSet<>();
        try {
            String answer = RestSender.get(String.format(Locale.ROOT, REL_URL, srcResType), params);
            Map<String, Object> body = JsonUtil.fromJson(answer, new TypeReference<Map<String, Object>>() {
            });
            Object data = body == null ? null : body.get("data");
            if (data instanceof Map) {
                for (Object dst : ((Map<?, ?>) data).values()) {
                    if (dst instanceof List) {
                        for (Object id : (List<?>) dst) {
                            ids.add(String.valueOf(id));
                        }
                    } else if (dst != null) {
                        ids.add(String.valueOf(dst));
                    }
                }
            }
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("getGPLink {} -> {} failed: {}", srcResType, dstResType, e.getMessage());
        }
        return new ArrayList<>(ids);
    }
}
