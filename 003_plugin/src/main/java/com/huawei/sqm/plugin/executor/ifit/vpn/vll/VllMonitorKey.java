/*
 * Key bean identifying a VLL monitor endpoint, built both from flows and from inventory rows.
 * Equality and hash use only srcNodeId, srcIfRssUuid and srcIfIndex, so flowId, id, native name
 * and node UUID do not affect map lookups. createKey builds a key from a flow's first head and
 * first head record, and derives id from the node id and interface index.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.executor.IDGenerator;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.perf.Flow;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * VllMonitor数据Key bean
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = {"srcNodeId", "srcIfRssUuid", "srcIfIndex"})
public class VllMonitorKey {
    /**
     * SRC_NODE_ID
     */
    @JsonProperty("SRC_NODE_ID")
    private String srcNodeId;
    /**
     * srcNodeRssUuid
     */
    @JsonProperty("SRC_NODE_RSSUUID")
    private String srcNodeRssUuid;
    /**
     * srcIfRssUuid
     */
    @JsonProperty("SRC_IF_RSSUUID")
    private String srcIfRssUuid;
    /**
     * srcIfIndex
     */
    @JsonProperty("SRC_IF_INDEX")
    private long srcIfIndex;
    /**
     * srcIfNativeName
     */
    private String srcIfNativeName;
    /**
     * flowId
     */
    private long flowId;
    /**
     * 虚拟化主键
     */
    private String id;

    /**
     * createKey
     *
     * @param flow flow
     * @return vllMonitorKey
     */
    public static VllMonitorKey createKey(Flow<RawIfit> flow) {
        // Precondition: the flow has at least one head record and one head, or get(0) throws. Keys
        // built here leave srcIfRssUuid null.
        StructuredRecord headRecord = flow.getHeadRecords().get(0);
        RawIfit head = flow.getHeads().get(0);
        VllMonitorKey vllMonitorKey = new VllMonitorKey().setSrcNodeId(head.getNeId())
            .setSrcIfIndex(head.getIfIndex()).setFlowId(headRecord.getLong("flowId"));
        return vllMonitorKey.setId(vllMonitorKey.getVllIfitId());
    }

    private String getVllIfitId() {
        List<Long> keyValues = new ArrayList<>();
        // srcNodeId must be a decimal long; a null or non-numeric node id throws
        // NumberFormatException.
        keyValues.add(Long.parseLong(srcNodeId));
        keyValues.add(srcIfIndex);
        return IDGenerator.genId(keyValues);
    }
}
