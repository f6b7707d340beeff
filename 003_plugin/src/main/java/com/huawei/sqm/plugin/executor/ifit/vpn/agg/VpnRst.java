/*
 * Turns the link results of one VPN into a single summary row. The row holds inventory fields
 * copied from one link, an overall status, counts of distinct network elements, links,
 * poor-quality and shut-down links, the summed over-threshold count, and an earliest abnormal time
 * kept across runs by a VpnStatusMgr. calc builds the row in three ordered steps.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.agg;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.odae.plugin.comm.EnumSrvStatus;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;

import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * VPN聚合后的数据格式
 */
@Data
public class VpnRst {

    /**
     * 行ID
     */
    @Setter(AccessLevel.NONE)
    @JsonProperty("row_id")
    private final String rowId = UUID.randomUUID().toString();

    @JsonProperty("time_id")
    private long timeId;

    @JsonProperty("VPN_NAME")
    private String vpnName;                        // VPN名称

    @JsonProperty("VPN_TYPE")
    private String vpnType;                           // VPN类型

    @JsonProperty("STATUS")
    private int status;                                 // 状态

    @JsonProperty("NE_SIZE")
    private int neSize;

    @JsonProperty("LINK_SIZE")
    private int linkSize;

    @JsonProperty("POOR_QUALITY_SIZE")
    private long poorQualitySize;

    @JsonProperty("SHUT_DOWN_SIZE")
    private long shutDownSize;

    @JsonProperty("OVER_THRESHOLD_NUM")
    private int overThresholdNum;

    @JsonProperty("EARLIEST_ABNORMAL_TIME")
    private Long earliestAbnormalTime;    // vpn最早不正常的时间

    private String id;

    /**
     * 根据链路结果计算VPN结果
     * @param links 同一VPN下的链路结果
     * @param vpnStatusMgr VPN状态管理
     * @return VPN结果
     */
    static VpnRst calc(Collection<LinkRst> links, VpnStatusMgr vpnStatusMgr) {
        VpnRst rst = new VpnRst();
        rst.fillInv(links);
        rst.calcIndicator(links);
        // Must run after fillInv and calcIndicator, because it reads vpnName and overThresholdNum.
        rst.calcEarliestAbnormalTime(vpnStatusMgr, links);

        return rst;
    }

    private void fillInv(Collection<LinkRst> links) {
        // Links must not be empty, or next() throws NoSuchElementException. Name, time, type and
        // ID are taken from whichever link iterates first, so all links are expected to share
        // them.
        LinkRst anyLink = links.iterator().next();
        this.vpnName = anyLink.getVpnName();
        this.timeId = anyLink.getTimeId();
        this.vpnType = anyLink.getVpnType();
        this.id = anyLink.getVpnId();
    }

    private void calcIndicator(Collection<LinkRst> links) {
        this.status = EnumSrvStatus.getStatus(links.stream().mapToInt(LinkRst::getStatus));
        // Counts distinct node names across both ends of every link: links A→B and B→C give the
        // set {A,B,C}, so neSize is 3.
        this.neSize = links.stream().flatMap(link -> Arrays.asList(link.getSrcNodeName(), link.getDstNodeName()).stream())
                .collect(Collectors.toSet()).size();
        this.linkSize = links.size();
        this.poorQualitySize = links.stream().filter(link -> link.getStatus() == EnumSrvStatus.POOR_QUALITY.getStatus()).count();
        this.shutDownSize = links.stream().filter(link -> link.getStatus() == EnumSrvStatus.SHUT_DOWN.getStatus()).count();
        this.overThresholdNum = links.stream().mapToInt(link -> link.getDelayOverThresholdNum() + link.getPktLossRateOverThresholdNum() + link.getJitterOverThresholdNum()).sum();
    }

    private void calcEarliestAbnormalTime(VpnStatusMgr vpnStatusMgr, Collection<LinkRst> links) {
        if (this.overThresholdNum > 0) {
            // Takes the smallest earliest-abnormal time among links whose status is above NORMAL,
            // or 0 when no link qualifies.
            long linkEarliestAbnormalTime = links.stream().filter( linkData -> linkData.getStatus() > EnumSrvStatus.NORMAL.getStatus())
                    .mapToLong(LinkRst::getEarliestAbnormalTime).min().orElse(0L);

            this.earliestAbnormalTime = vpnStatusMgr.getOrCacheEarliestAbnormalTime(this.vpnName, linkEarliestAbnormalTime);
        } else {
            // With no over-threshold counts, the cached time for this VPN is cleared and
            // earliestAbnormalTime stays null.
            vpnStatusMgr.clearAbnormalTime(vpnName);
        }
    }
}
