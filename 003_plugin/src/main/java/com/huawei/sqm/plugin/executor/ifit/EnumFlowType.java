/*
 * Classifies a flow by its ingress record and remembers the result per flow id, so that later
 * batches can be classified even when they carry no ingress record. When a head record is present,
 * the environment decides the type and the cache is updated. When it is absent, the last cached
 * type is used. A flow whose head resolves to UNKOWN is removed from the cache.
 */
package com.huawei.sqm.plugin.executor.ifit;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalNotification;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.EnumEnv;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum EnumFlowType {
    BASE_STATION, VPN_SRV6, VPN_VLL, VPN_STATIC, VPN_DYNAMIC, UNKOWN;
    private static final Logger LOGGER = LoggerFactory.getLogger(EnumFlowType.class);

    private static final int DEFAULT_CAPACITY = 10000;

    private static final int FLOW_TYPE_TIME_OUT = 30;
    /**
     * Maps flow id to its last known type. An entry expires 30 minutes after its last read or
     * write, so a flow that produces no head and no lookup for that long falls back to UNKOWN. The
     * listener logs each removal.
     */
    private static final LoadingCache<Long, EnumFlowType> FLOW_TYPE_CACHE =
        CacheBuilder.newBuilder().initialCapacity(DEFAULT_CAPACITY).expireAfterAccess(FLOW_TYPE_TIME_OUT,
            TimeUnit.MINUTES)
            .removalListener((RemovalNotification<Long, EnumFlowType> notification) -> LOGGER
                .warn("{} flowType time out", notification.getKey()))
            .build(new CacheLoader<Long, EnumFlowType>() {
                @Override
                public EnumFlowType load(Long key) {
                    return EnumFlowType.UNKOWN;
                }
            });

    /**
     * headOp is expected to be the flow's ingress record; an empty Optional makes the result
     * depend only on the cache.
     */
    public static EnumFlowType getEnumFlowType(EnumEnv env, CalcFlowTypeContext calcFlowTypeContext,
        Optional<StructuredRecord> headOp, long flowId) {
        return headOp.map(head -> {
            EnumFlowType flowType = env.getFlowType(calcFlowTypeContext, head);
            // An UNKOWN result clears any earlier type, so a following head-less batch of this
            // flow also resolves to UNKOWN.
            if (flowType == UNKOWN) {
                FLOW_TYPE_CACHE.invalidate(flowId);
                LOGGER.warn("unknown flow type,flow id:{},head {}", flowId, head.toJSON());
                return flowType;
            }
            EnumFlowType cachedFlowType = FLOW_TYPE_CACHE.getIfPresent(flowId);
            // The cache is written only when the type changed or was missing; a plain read via
            // getIfPresent still resets the access timer.
            if (!Objects.equals(cachedFlowType, flowType)) {
                FLOW_TYPE_CACHE.put(flowId, flowType);
            }
            return flowType;
        }).orElseGet(() -> getFromCacheWhenNoHead(flowId));
    }

    /**
     * Example: flow 7 was cached as VPN_STATIC from an earlier head, so a batch with no ingress
     * record returns VPN_STATIC; with no cache entry it returns UNKOWN.
     */
    private static EnumFlowType getFromCacheWhenNoHead(long flowId) {
        EnumFlowType flowType = FLOW_TYPE_CACHE.getIfPresent(flowId);
        if (flowType == null) {
            LOGGER.warn("unknown flowId {} from FLOW_TYPE_CACHE", flowId);
            return EnumFlowType.UNKOWN;
        }
        LOGGER.warn("flowId {} get flowType {} from FLOW_TYPE_CACHE", flowId, flowType);
        return flowType;
    }
}
