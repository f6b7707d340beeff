/*
 * Static helpers for loading Node entities by id through an EntityAppService and for comparing id
 * lists. initNodesByReq returns an empty list, never null, both when no ids are given and when the
 * service lookup fails.
 */
package com.syberel.ifit.config.vo;

import com.huawei.nce.analyzer.util.AnlyObjectUtils;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.anlymodelcbb.model.core.application.EntityAppService;
import com.huawei.nce.anlymodelcbb.model.core.application.dto.EntityTypeDto;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.CapId;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Node;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public final class SdkUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(SdkUtil.class);

    private SdkUtil() {

    }

    public static List<Node> initNodesByReq(List<String> reqNodeIds, EntityAppService entityAppService, List<CapId> capIds) {
        // CollectionUtils.isEmpty covers both null and empty input, so the service is not called
        // in either case.
        if (CollectionUtils.isEmpty(reqNodeIds)) {
            LOGGER.error("configItems is empty");
            return Collections.emptyList();
        }
        LOGGER.warn("reqNodeIds: {}", reqNodeIds);
        try {
            // Describes the entity type to load. Only the given capability ids are requested for
            // each node.
            EntityTypeDto nodeType = EntityTypeDto.builder().app("5GIDN")
                    .solution("MobileCarrier").objectClazz(Node.class)
                    .resourceType(Node.class.getSimpleName()).objectCapIds(capIds)
                    .build();
            List<Node> nodes = entityAppService.findByIds(reqNodeIds, nodeType);
            // A count mismatch is only logged, and the nodes that were found are still returned.
            if (!AnlyObjectUtils.equals(nodes.size(), reqNodeIds.size())) {
                LOGGER.warn("nodes.size != reqConfigItems.size");
            }
            LOGGER.warn("nodes: {}", nodes.stream().map(n -> n.getId()).collect(Collectors.toList()));
            return nodes;
        } catch (AnlyServiceException e) {
            LOGGER.error("entityAppService.findByIds failed", e);
            return Collections.emptyList();
        }
    }

    /**
     * Compares the lists as sets, so order and duplicates are ignored. For example, [a, a, b] and
     * [b, a] are equal. A null argument makes the HashSet constructor throw NullPointerException.
     */
    public static boolean listEqualWithoutOrder(List<String> srcIds, List<String> destIds) {
        return AnlyObjectUtils.equals(new HashSet<>(srcIds), new HashSet<>(destIds));
    }
}
