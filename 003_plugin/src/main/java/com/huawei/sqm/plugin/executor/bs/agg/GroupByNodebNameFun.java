/*
 * Spark partition function that parses each record into a GtpSctpRst, skips those with no
 * direction or the X2 direction, and groups the rest by nodeb name. It then loads only the devices
 * named as source or destination access ids, plus the region manager, shared by every group in the
 * partition. Each group's records feed one BsFlowRst, the supplied calcFun finishes it, and the
 * result is emitted keyed by its name.
 */
package com.huawei.sqm.plugin.executor.bs.agg;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.GtpSctpRst;
import com.huawei.sqm.plugin.executor.inv.Dev;
import com.huawei.sqm.plugin.executor.inv.EnumFlowDirection;
import com.huawei.sqm.plugin.executor.inv.NeMgr;
import com.huawei.sqm.plugin.executor.inv.RegionMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.spark.api.java.function.PairFlatMapFunction;
import org.apache.spark.api.java.function.VoidFunction2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Tuple2;

/**
 * flowrst按报文中的nodebName分组
 */
public class GroupByNodebNameFun implements PairFlatMapFunction<Iterator<StructuredRecord>, String, BsFlowRst> {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupByNodebNameFun.class);
    /**
     * Initial capacity hints for the grouping map and for each group's list, not limits.
     */
    private static final int NODEB_NUM = 10000;
    private static final long serialVersionUID = 6649193623851993834L;
    private static final int FLOWS_IN_SAME_NODEB = 30;
    private final VoidFunction2<BsFlowRst, List<GtpSctpRst>> calcFun;
    private final Map<String, String> hadoopConf;
    private final int regionPartitionNumber;
    private final int nePartitionNumber;

    public GroupByNodebNameFun(VoidFunction2<BsFlowRst, List<GtpSctpRst>> calcFun, Map<String, String> hadoopConf, int regionPartitionNumber, int nePartitionNumber) {
        this.calcFun = calcFun;
        this.hadoopConf = hadoopConf;
        this.regionPartitionNumber = regionPartitionNumber;
        this.nePartitionNumber = nePartitionNumber;
    }

    @Override
    public Iterator<Tuple2<String, BsFlowRst>> call(Iterator<StructuredRecord> iterator) {
        Map<String, List<GtpSctpRst>> datasGroupByNodebName = groupByNodebName(iterator);

        Set<String> neIds = datasGroupByNodebName.values().stream().flatMap(list -> list.stream())
                .flatMap(gtpSctpRst -> Arrays.asList(gtpSctpRst.getSrcAccessId(), gtpSctpRst.getDstAccessId()).stream())
                .collect(Collectors.toSet());
        // Only the collected ids are loaded, so inventory work scales with the devices this
        // partition references.
        Map<String, Dev> neMap = NeMgr.getOnDemand(hadoopConf, nePartitionNumber, neIds);

        RegionMgr regionMgr = RegionMgr.get(hadoopConf, regionPartitionNumber);

        // Stream mapping is lazy, so calc runs for each group only as Spark pulls from the
        // returned iterator.
        Stream<Tuple2<String, BsFlowRst>> rsts = datasGroupByNodebName.values().stream()
                .map(datasOnSameNodeb -> calc(datasOnSameNodeb, neMap, regionMgr));
        return rsts.iterator();
    }

    private Map<String, List<GtpSctpRst>> groupByNodebName(Iterator<StructuredRecord> iterator) {
        Map<String, List<GtpSctpRst>> datasGroupByNodebName = Maps.newHashMapWithExpectedSize(NODEB_NUM);
        while (iterator.hasNext()) {
            StructuredRecord record = iterator.next();
            GtpSctpRst gtpSctpRst = Utils.fromJson(record.toJSON(), GtpSctpRst.class);
            if (gtpSctpRst.getDirection() == null || gtpSctpRst.getDirection() == EnumFlowDirection.X2) {
                continue;
            }

            String nodebName = gtpSctpRst.getNodebName();
            // Records with a null nodeb name fall into one shared group, since HashMap accepts a
            // null key.
            datasGroupByNodebName.computeIfAbsent(nodebName, key -> new ArrayList<>(FLOWS_IN_SAME_NODEB)).add(gtpSctpRst);
        }
        return datasGroupByNodebName;
    }

    private Tuple2<String, BsFlowRst> calc(List<GtpSctpRst> datasOnSameNodeb, Map<String, Dev> neMap, RegionMgr regionMgr) {
        BsFlowRst bsFlowRst = new BsFlowRst();
        datasOnSameNodeb.forEach(gtpSctpRst -> bsFlowRst.addAttrs(gtpSctpRst, neMap, regionMgr));
        try {
            // A failure in calcFun is logged and swallowed, so one bad group does not fail the
            // partition, and its partly filled BsFlowRst is still emitted.
            calcFun.call(bsFlowRst, datasOnSameNodeb);
        } catch (Exception e) {
            LOGGER.error("calc error", e);
        }
        // The output key is the name held by BsFlowRst, which is not necessarily the nodeb name
        // used for grouping.
        return new Tuple2<>(bsFlowRst.getName(), bsFlowRst);
    }
}
