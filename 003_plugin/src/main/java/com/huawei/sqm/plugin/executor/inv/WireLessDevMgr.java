/*
 * Loads a lookup of known wireless devices keyed by IP from inventory CSV files, then classifies
 * an IP flow by which end is the NodeB. get asks HdfsReader for a manager built by the constructor
 * and filled row by row through parse, and falls back to an empty manager when the reader yields
 * nothing. match looks up both IPs: when both are known it uses matchSrcAndDst, and when only one
 * is known matchSrcOrDst records the unknown IP in the caller's learnedDevs map as a NODEB and
 * retries with a temporary device. Every outcome, including no match, passes through the caller's
 * callback before it is returned.
 */
package com.huawei.sqm.plugin.executor.inv;

import com.huawei.sqm.odae.plugin.hdfs.HdfsParam;
import com.huawei.sqm.odae.plugin.hdfs.HdfsReader;
import com.huawei.sqm.odae.plugin.hdfs.ReadCSVFun;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import lombok.val;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * wireless device管理类.
 */
public class WireLessDevMgr {

    private static final Logger LOGGER = LoggerFactory.getLogger(WireLessDevMgr.class);

    private static final int DEV_COL_LEN = 4;

    private static final int IP_INDEX = 0;

    private static final int NAME_INDEX = 1;

    private static final int TYPE_INDEX = 2;

    private static final int MAX_SIZE = 100_000;

    /**
     * Keyed by device IP and presized for 100,000 entries; a later row with the same IP replaces
     * the earlier device.
     */
    private final Map<String, Dev> wireLessDevMap = new HashMap<>(MAX_SIZE);

    /**
     * factory of WireLessDevMgr.
     *
     * @param hadoopConf       hadoop配置
     * @param partitionNumber  scan并发度
     * @return                 WireLessDevMgr
     */
    public static WireLessDevMgr get(final Map<String, String> hadoopConf, final int partitionNumber) {
        try {
            return HdfsReader.INSTANCE
                    .read(
                            HdfsParam.<WireLessDevMgr>builder()
                                    .folder("/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_rncif_nodeb/default")
                                    .fileName(".*.csv")
                                    .hadoopConf(hadoopConf)
                                    .partitionNumber(partitionNumber)
                                    .readStreamFun(inputStream ->
                                            ReadCSVFun.read(inputStream, WireLessDevMgr::new, WireLessDevMgr::parse))
                                    .build())
                    .orElseGet(WireLessDevMgr::new);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format(
                    "read {0} error",
                    "/srv/bigdata/datasets/_DEFAULT/csv_inventory_res_rncif_nodeb/default"));
        }
    }

    /**
     * Only rows with exactly four columns are used; any other length is skipped without logging,
     * and the fourth column is never read.
     */
    private static void parse(final WireLessDevMgr mgr, final String[] cols) {
        if (cols.length != DEV_COL_LEN) {
            return;
        }
        // EnumDevType.valueOf throws IllegalArgumentException when the type column is not exactly
        // a constant name, with case and spaces counting.
        val dev = new Dev().setIp(cols[IP_INDEX]).setName(cols[NAME_INDEX]).setType(EnumDevType.valueOf(cols[TYPE_INDEX]));
        mgr.wireLessDevMap.put(dev.getIp(), dev);
    }

    /**
    *匹配src与dst设备的可能性:
    *
    *1.都命中且类型不同,类型为NODEB的一端即为nodeb,并据此确定上下行.
    *
    *2.部分命中,未命中的IP作为NODEB加入到learnedDevs后再匹配;已命中的一端为NODEB时不处理.
    *
    *3.都命中且类型相同,暂不处理.
    * @param learnedDevs 学习到的设备
    * @param srcIp src ip
    * @param dstIp dst ip
    * @param nodeBMatchCallBack 匹配结果回调
    * @return NodebMatchRst匹配结果,Optional.empty没有匹配到
     */
    public Optional<NodebMatchRst> match(final Map<String, LearnedDev> learnedDevs, final String srcIp, final String dstIp,
                                         final Function<Optional<NodebMatchRst>, Optional<NodebMatchRst>> nodeBMatchCallBack) {
        final Dev srcDev = wireLessDevMap.get(srcIp);
        final Dev dstDev = wireLessDevMap.get(dstIp);

        if (srcDev != null && dstDev != null) { // 1.都命中
            return nodeBMatchCallBack.apply(matchSrcAndDst(srcDev, dstDev));
        }
        // With neither IP known there is nothing to learn, so the callback receives an empty
        // result.
        if (srcDev == null && dstDev == null) {
            LOGGER.warn("srcIp:{} dstIp:{} not match.", srcIp, dstIp);
            return nodeBMatchCallBack.apply(Optional.empty());
        }
        // 2.部分命中,未命中的IP加入到learnedDevs
        return nodeBMatchCallBack.apply(matchSrcOrDst(learnedDevs, srcIp, dstIp, srcDev, dstDev));
    }

    private Optional<NodebMatchRst> matchSrcAndDst(final Dev srcDev, final Dev dstDev) {
        if (srcDev.getType() == dstDev.getType()) { // 类型相同,暂不处理.
            LOGGER.error("srcType and dstType are same,both: {},srcName : {},srcIp : {},dstName : {},dstIp : {}",
                    srcDev.getType(), srcDev.getName(), srcDev.getIp(),
                    dstDev.getName(), dstDev.getIp());
            return Optional.empty();
        }
        //类型不同,NODEB一端为nodeb
        final Dev nodeb = EnumDevType.NODEB == srcDev.getType() ? srcDev : dstDev;
        // Direction is SD when src is the NodeB and DS otherwise; when src is not NODEB, dst is
        // taken as the NodeB without its type being checked again.
        return Optional.of(new NodebMatchRst()
                .setNodebIp(nodeb.getIp())
                .setNodebName(nodeb.getName())
                .setDirection(EnumDevType.NODEB == srcDev.getType() ? EnumFlowDirection.SD :
                        EnumFlowDirection.DS));
    }

    private Optional<NodebMatchRst> matchSrcOrDst(final Map<String, LearnedDev> learnedDevs, final String srcIp, final String dstIp,
                                                  final Dev srcDev, final Dev dstDev) {
        // 2.部分命中,未命中的IP作为NODEB加入到learnedDevs
        final String nonExistedDevIp = srcDev != null ? dstIp : srcIp;
        // Exactly one of srcDev and dstDev is null here, because match handles the both-known and
        // both-unknown cases first; existedDev is the known one.
        final Dev existedDev = srcDev != null ? srcDev : dstDev;
        // A known NodeB paired with an unknown IP is not learned; only a known non-NodeB end lets
        // the unknown end be assumed to be a NodeB.
        if (existedDev.getType() == EnumDevType.NODEB) {
            LOGGER.warn("{} maybe epc,pls manually add.", nonExistedDevIp);
            return Optional.empty();
        }
        // The guess goes into the caller's map, replacing any earlier entry for that IP, while
        // wireLessDevMap itself stays unchanged.
        final LearnedDev learnedDev = new LearnedDev().setIp(nonExistedDevIp).setType(EnumDevType.NODEB);
        learnedDevs.put(nonExistedDevIp, learnedDev);

        // The temporary device uses its IP as its name, so the result's nodebName equals the
        // learned IP.
        final Dev newTmpDev = new Dev()
                .setIp(learnedDev.getIp())
                .setName(learnedDev.getIp())
                .setType(learnedDev.getType());

        // The temporary device is NODEB and the known one is not, so matchSrcAndDst always finds
        // different types and returns a result; e.g. an unknown src yields direction SD with the
        // src IP as the NodeB.
        return matchSrcAndDst(srcDev == null ? newTmpDev : srcDev, dstDev == null ? newTmpDev : dstDev);
    }
}
