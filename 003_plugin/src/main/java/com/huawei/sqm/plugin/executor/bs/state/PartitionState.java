/*
 * Tracks quality state per flow id for one partition, both as full FlowState objects in an
 * expiring Guava cache and as a compact id-to-packed-int map that StateDiskMapper persists. ini
 * must run first: it loads the packed map, rebuilds indicator levels from it, clears every flow's
 * seen flag and opens a Kafka saver. Records then go through calcHasFlowInCurrentPeriod, ids not
 * seen go through calcNoFlowInCurrentPeriod, and save2DiskIfChange closes the saver and writes the
 * packed map if any level changed. Transitions come from per-indicator, per-level functions that
 * set a new level on the StateContext; each change updates the packed map and sends a templated
 * event.
 */
package com.huawei.sqm.plugin.executor.bs.state;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Maps;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.odae.plugin.kafka.producer.KafkaSaver;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.EnumProtocolName;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.GtpSctpRst;
import com.huawei.sqm.plugin.executor.inv.EnumFlowDirection;
import com.huawei.sqm.plugin.executor.inv.StatePolicy;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.Data;

import org.apache.commons.text.StringSubstitutor;
import org.apache.spark.TaskContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartitionState {

    private static final Logger LOGGER = LoggerFactory.getLogger(PartitionState.class);

    /**
     * Expected number of entries in an event parameter map.
     */
    private static final int PARAM_SIZE = 128;

    private static final int CACHE_TIME_OUT_MINS = 30;

    private final StateDiskMapper stateDiskMapper;
    private final int partitionId;
    /**
     * Indicator, then its current level, then the function that decides the next level by setting
     * newState on the context, or leaving it null for no change.
     */
    private final Map<EnumIndicator, Map<EnumIndicatorState, Consumer<StateContext>>> stateFuns;
    /**
     * Misses are filled by FlowStateLoader, so get never returns an absent entry; entries drop 30
     * minutes after last access, and the listener logs each removal.
     */
    private final LoadingCache<String, FlowState> completeState = CacheBuilder.newBuilder().initialCapacity(8000)
            .expireAfterAccess(CACHE_TIME_OUT_MINS, TimeUnit.MINUTES)
            .removalListener(removalNotification -> LOGGER.warn("{} completeState time out", removalNotification.getKey()))
            .build(new FlowStateLoader());
    /**
     * Remembers each id's nodeb name so the no-flow pass can look up a policy; an entry not
     * accessed for 30 minutes is gone and getIfPresent then returns null.
     */
    private final Cache<String, String> idAndNodebNames = CacheBuilder.newBuilder().initialCapacity(8000)
            .expireAfterAccess(CACHE_TIME_OUT_MINS, TimeUnit.MINUTES).build();
    // protocolName -> indicator name -> state name -> event template
    private final Map<String, Map<String, Map<String, String>>> events;

    private KafkaSaver kafkaSaver;
    /**
     * Only flows with a non-NORMAL level are kept here, as packed values from EnumFlowState.
     */
    private Map<String, Integer> simplifyState;
    /**
     * Set when any indicator level changes after ini, and read by save2DiskIfChange.
     */
    private boolean change;

    public PartitionState(StateDiskMapper stateDiskMapper,
                          int partitionId,
                          Map<EnumIndicator, Map<EnumIndicatorState, Consumer<StateContext>>> stateFuns,
                          Map<String, Map<String, Map<String, String>>> events) {
        this.stateDiskMapper = stateDiskMapper;
        this.partitionId = partitionId;
        this.stateFuns = stateFuns;
        this.events = events;

    }

    public void ini(Map<String, Object> kafkaConfig) {
        simplifyState = stateDiskMapper.readIfChange(partitionId);
        // Example: packed value 6 restores DELAY as (6 & 0b1100) >> 2 = 1, POOR_QUALITY, and
        // PKTLOSS as 6 & 0b11 = 2, INTERRUT.
        simplifyState.forEach((id, stateValue) -> {
            FlowState flowState = getOrLoadFlowState(id);
            stateFuns.keySet().forEach(indicator -> resetState(stateValue, flowState, indicator));
        });
        // Runs over every cached flow, including ones absent from the packed map, so all start the
        // period unseen.
        completeState.asMap().values().forEach(flowState -> flowState.setFlowInCurrentPeriod(false));
        change = false;
        // A new saver is opened on each ini, matching the close in save2DiskIfChange.
        kafkaSaver = new KafkaSaver(kafkaConfig, "ODAEDATASET._DEFAULT.TINYF_TMP_MOBILECARRIER_EVENT_STREAM._DEFAULT", null);
    }

    private FlowState getOrLoadFlowState(String id) {
        try {
            return completeState.get(id);
        } catch (ExecutionException e) {
            throw new IllegalStateException("get or create from cache error", e);
        }
    }

    private void resetState(int stateValue, FlowState flowState, EnumIndicator indicator) {
        // Only the level is restored; a newly created IndicatorState starts its counts at zero,
        // while one already cached keeps them.
        flowState.getStateMap().computeIfAbsent(indicator, key -> new IndicatorState())
                .setState(EnumIndicatorState.get((stateValue & indicator.getMask()) >> indicator.getShift()));
    }

    public void save2DiskIfChange() {
        // The saver is closed even when nothing changed, so ini must run again before further
        // events are sent.
        kafkaSaver.close();
        if (!change) {
            return;
        }
        // The partition id comes from the running Spark task, so this must be called inside a
        // task.
        stateDiskMapper.save(TaskContext.getPartitionId(), simplifyState);
    }

    /**
     * Marks the record's flow as seen, runs each indicator's transition and returns the flow's
     * packed delay and loss value.
     */
    public int calcHasFlowInCurrentPeriod(StateContext stateContext) {
        Optional<StatePolicy> policyOp = stateContext.getPolicyMgr().getThreshold(stateContext.getRst().getNodebName());
        if (stateContext.getRst().getNodebName() != null) {
            idAndNodebNames.put(stateContext.getRst().getId(), stateContext.getRst().getNodebName());
        }
        FlowState flowState = getOrLoadFlowState(stateContext.getRst().getId());
        flowState.setFlowInCurrentPeriod(true);
        // Without a policy, every configured indicator has its counts cleared and is forced to
        // NORMAL, and the result is 0.
        if (!policyOp.isPresent()) {
            stateFuns.keySet().forEach(indicator -> {
                IndicatorState indicatorState = flowState.getStateMap().computeIfAbsent(indicator, key -> new IndicatorState());
                indicatorState.restDurations();
                stateContext.setNewState(EnumIndicatorState.NORMAL);
                if (stateContext.getNewState() != indicatorState.getState()) {
                    hasFlowIndicatorStateChange(stateContext, indicator, indicatorState);
                }
            });
            return EnumFlowState.DELAY_NORMAL_LOSS_NORMAL.getState();
        }
        stateContext.setPolicy(policyOp.get());
        stateFuns.forEach((indicator, funs) -> {
            IndicatorState indicatorState = flowState.getStateMap().computeIfAbsent(indicator, key -> new IndicatorState());
            stateContext.restIndicator(indicatorState);
            // funs needs an entry for every level the indicator can hold, because the looked-up
            // function is called directly.
            funs.get(indicatorState.getState()).accept(stateContext);
            if (stateContext.getNewState() != null && stateContext.getNewState() != indicatorState.getState()) {
                hasFlowIndicatorStateChange(stateContext, indicator, indicatorState);
            }
        });
        // The state is read back from the cache so the result includes the changes just made.
        return getState(stateContext.getRst().getId());
    }

    private void hasFlowIndicatorStateChange(StateContext stateContext, EnumIndicator indicator, IndicatorState indicatorState) {
        indicatorState.setState(stateContext.getNewState());
        change = true;
        update(indicator, stateContext.getNewState(), stateContext.getRst().getId());
        // X2 flows still get the new level and the packed update but send no event.
        if (stateContext.getRst().getDirection() == EnumFlowDirection.X2) {
            return;
        }
        Map<String, Object> eventParam = getHasFlowEventParam(stateContext.getRst(), stateContext.getEventIndicatorValue());
        send(stateContext.getRst().getProtocolName(), indicator.name(), stateContext.getNewState().name(), eventParam);
    }

    /**
     * Builds the packed value from the cached levels; a missing id creates an empty entry through
     * the loader.
     */
    public int getState(String id) {
        FlowState flowState = getOrLoadFlowState(id);
        if (flowState == null) {
            return EnumFlowState.DELAY_NORMAL_LOSS_NORMAL.getState();
        }
        // Loss prefers PKTLOSS, falls back to RESTRAN_RADIO, then NORMAL; e.g. DELAY POOR_QUALITY
        // and RESTRAN_RADIO INTERRUT only give (1 << 2) + 2 = 6.
        EnumIndicatorState pktLossState = flowState.getStateMap().getOrDefault(EnumIndicator.PKTLOSS,
                flowState.getStateMap().getOrDefault(EnumIndicator.RESTRAN_RADIO, new IndicatorState())).getState();
        EnumIndicatorState delayState = flowState.getStateMap().getOrDefault(EnumIndicator.DELAY, new IndicatorState()).getState();
        return EnumFlowState.getState(delayState, pktLossState);
    }

    private void update(EnumIndicator indicator, EnumIndicatorState indicatorState, String id) {
        // Ids not stored count as 0; because PKTLOSS and RESTRAN_RADIO share bits, the last of the
        // two written wins.
        int state = EnumFlowState.getState(indicator, indicatorState, simplifyState.getOrDefault(id, 0));
        // Example: stored 5 with PKTLOSS set to NORMAL stores 4; DELAY then set to NORMAL gives 0
        // and the id is removed.
        if (state == 0) {
            simplifyState.remove(id);
            return;
        }
        simplifyState.put(id, state);
    }

    private Map<String, Object> getHasFlowEventParam(GtpSctpRst rst, Number keyIndicator) {
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(PARAM_SIZE);
        paramMap.put("value", keyIndicator);
        paramMap.put("uuid", UUID.randomUUID().toString());
        // Record fields are added after value and uuid, so same-named keys from the record replace
        // them, while status, put last, stays REACHDURATION.
        paramMap.putAll(Utils.toMap(rst));
        paramMap.put("status", "REACHDURATION");
        return paramMap;
    }

    private void send(EnumProtocolName protocolName, String indicatorName, String state, Map<String, Object> eventParam) {
        // Placeholders look like &(name) with & as the escape; a template missing at any level
        // becomes "{}".
        kafkaSaver.save(new StringSubstitutor(eventParam, "&(", ")", '&')
                .replace(events.getOrDefault(protocolName.name(), Collections.emptyMap())
                        .getOrDefault(indicatorName, Collections.emptyMap()).getOrDefault(state, "{}")));
    }

    public Map<String, FlowState> getCompleteState() {
        // Returns the cache's live map view, so changes to it reach the cache.
        return completeState.asMap();
    }

    public Map<String, Integer> getSimplifyState() {
        // Returns the packed map itself, not a copy.
        return simplifyState;
    }

    /**
     * Runs transitions for cached flows not seen this period, over only the indicators already in
     * each flow's map.
     */
    public void calcNoFlowInCurrentPeriod(StateContext stateContext) {
        completeState.asMap().entrySet().stream()
                .filter(flowStateEntry -> !flowStateEntry.getValue().isFlowInCurrentPeriod())
                .forEach(flowStateEntry -> {
                    String id = flowStateEntry.getKey();
                    flowStateEntry.getValue().getStateMap().forEach((indicator, indicatorState) -> {
                        // The policy is looked up again for each indicator, by the remembered
                        // nodeb name.
                        Optional<StatePolicy> policyOp = stateContext.getPolicyMgr().getThreshold(idAndNodebNames.getIfPresent(id));
                        if (!policyOp.isPresent()) {
                            indicatorState.restDurations();
                            stateContext.setNewState(EnumIndicatorState.NORMAL);
                            if (stateContext.getNewState() != indicatorState.getState()) {
                                noFlowIndicatorStateChange(stateContext, id, indicator, indicatorState);
                            }
                            // Leaves only this indicator's lambda; the next indicator is still
                            // processed.
                            return;
                        }
                        stateContext.setPolicy(policyOp.get());
                        stateContext.restIndicator(indicatorState);
                        stateFuns.getOrDefault(indicator, Collections.emptyMap())
                                .getOrDefault(indicatorState.getState(), StateFuns::emptyFun).accept(stateContext);
                        if (stateContext.getNewState() != null && stateContext.getNewState() != indicatorState.getState()) {
                            noFlowIndicatorStateChange(stateContext, id, indicator, indicatorState);
                        }
                    });
                });
    }

    private void noFlowIndicatorStateChange(StateContext stateContext, String id,
                                            EnumIndicator indicator, IndicatorState indicatorState) {
        indicatorState.setState(stateContext.getNewState());
        change = true;
        update(indicator, stateContext.getNewState(), id);
        Map<String, Object> eventParam = getNoFlowEventParam(id, stateContext.getTimeId());
        // The template key is always NOFLOW whatever the new level, and the protocol comes from
        // the context because no record exists.
        send(stateContext.getProtocolName(), indicator.name(), "NOFLOW", eventParam);
    }

    /**
     * Uses the id and the context time instead of record fields.
     */
    private Map<String, Object> getNoFlowEventParam(String id, long timeId) {
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(PARAM_SIZE);
        paramMap.put("uuid", UUID.randomUUID().toString());
        paramMap.put("id", id);
        paramMap.put("status", "REACHDURATION");
        paramMap.put("time_id", timeId);
        return paramMap;
    }

    @Data
    public static class FlowState {
        private final Map<EnumIndicator, IndicatorState> stateMap = new EnumMap<>(EnumIndicator.class);
        private boolean flowInCurrentPeriod;
    }

    /**
     * Creates an empty FlowState for any unknown id, so every cache lookup adds an entry.
     */
    private static class FlowStateLoader extends CacheLoader<String, FlowState> {
        @Override
        public FlowState load(String key) {
            return new FlowState();
        }
    }
}
