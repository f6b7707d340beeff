/*
 * Groups the performance samples for one time id into head, tail and optional transit lists of P.
 * It also keeps the raw head records, the historical heads and tails, the change states, an
 * interval and a path type, and Lombok generates the accessors. getHopByHopDatas and getE2EDatas
 * copy the heads and then the tails into a new list. The first of these also appends the transits
 * when there are any.
 */
package com.huawei.sqm.plugin.executor.perf;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.plugin.executor.bs.EnumPathType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一段时间内的性能指标的采样
 */
@Data
public class Flow<P extends RawPerf> {
    private static final long serialVersionUID = 6256785530369444199L;

    private static final Logger LOGGER = LoggerFactory.getLogger(Flow.class);

    private long timeId;

    private List<StructuredRecord> headRecords = new ArrayList<>();

    // 首端的指标
    private List<P> heads = new ArrayList<>();

    // 尾端的指标

    private List<P> tails = new ArrayList<>();

    // 中间的指标可能有，也可能没有，所以初始化成null
    private List<P> transits;

    private EnumChange headChange = EnumChange.NO_CHANGE;

    private EnumChange tailChange = EnumChange.NO_CHANGE;
    /**
     * 历史的head集合
     */

    private List<P> historicalHeads;
    /**
     * 历史的tail集合
     */
    private List<P> historicalTails;

    /**
     * 默认情况为0
     */

    private int interval;

    private EnumPathType pathType = EnumPathType.NO_HEAD_ONE_TAIL;


    /**
     * A flow counts as valid when either its head list or its tail list has entries.
     * CollectionUtils.isNotEmpty treats null as empty, so a list that a setter has nulled counts
     * as empty.
     */
    public boolean valid() {
        return CollectionUtils.isNotEmpty(heads) || CollectionUtils.isNotEmpty(tails);
    }

    public List<P> getHopByHopDatas() {
        List<P> list = new ArrayList<>();
        list.addAll(heads);
        list.addAll(tails);
        // transits starts as null, hence the check. heads and tails are added without a guard, so
        // they must not be set to null.
        if (CollectionUtils.isNotEmpty(transits)) {
            list.addAll(transits);
        }
        return list;
    }

    public List<P> getE2EDatas() {
        List<P> list = new ArrayList<>();
        list.addAll(heads);
        list.addAll(tails);
        return list;
    }
}
