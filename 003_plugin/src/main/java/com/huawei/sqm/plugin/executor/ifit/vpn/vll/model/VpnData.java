/*
 * Builds one summary row for a VPN at one time from that VPN's per-link data. calc fills the
 * identity fields from the first link, then aggregates counts over all links, and finally uses the
 * summed over-threshold count to either fetch the earliest abnormal time from the shared
 * VpnStatusMgr or clear it there. Because that last step reads overThresholdNum, calcIndicator
 * must run before calcEarliestAbnormalTime. toMap turns the result into a column map for output.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn.vll.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Maps;
import com.huawei.sqm.odae.plugin.comm.EnumSrvStatus;
import com.huawei.sqm.odae.plugin.comm.Utils;
import com.huawei.sqm.plugin.executor.ifit.vpn.vll.agg.LinkData;
import com.huawei.sqm.plugin.executor.ifit.vpn.vll.agg.VpnStatusMgr;

import lombok.Data;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

@Data
public class VpnData {
    private static final int VPN_COLS_SIZE = 16;
    @JsonProperty("time_id")
    private long timeId;

    @JsonProperty("VPN_NAME")
    private String vpnName;

    @JsonProperty("VPN_TYPE")
    private String vpnType;

    @JsonProperty("STATUS")
    private int status;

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
    private Long earliestAbnormalTime;

    @JsonProperty("domainType")
    private String domainType;

    @JsonProperty("VPN_ID")
    private String vpnId;

    private String id;

    /**
     * linkDatas must hold at least one element, since fillInv reads index 0 and an empty list
     * throws IndexOutOfBoundsException.
     */
    public static VpnData calc(List<LinkData> linkDatas, VpnStatusMgr vpnStatusMgr) {
        VpnData vpnData = new VpnData();
        fillInv(linkDatas, vpnData);
        calcIndicator(linkDatas, vpnData);
        calcEarliestAbnormalTime(vpnStatusMgr, vpnData);

        return vpnData;
    }

    public Map<String, Object> toMap() {
        // The constant is only a sizing hint, and the map still grows if more keys are put.
        Map<String, Object> rst = Maps.newHashMapWithExpectedSize(VPN_COLS_SIZE);
        // A fresh random UUID is made on every call, so calling toMap twice on the same object
        // yields two different row_id values.
        rst.put("row_id", UUID.randomUUID().toString());
        rst.putAll(Utils.toMap(this));

        return rst;
    }

    private static void calcEarliestAbnormalTime(VpnStatusMgr vpnStatusMgr, VpnData vpnData) {
        if (vpnData.overThresholdNum > 0) {
            vpnData.earliestAbnormalTime = vpnStatusMgr.getOrCacheEarliestAbnormalTime(vpnData.vpnName, vpnData.timeId);
        } else {
            // With no over-threshold events, earliestAbnormalTime keeps its default null and the
            // VPN's entry in the status manager is cleared.
            vpnStatusMgr.clearAbnormalTime(vpnData.vpnName);
        }
    }

    private static void calcIndicator(List<LinkData> linkDatas, VpnData vpnData) {
        // The overall status is derived from every link's status code by EnumSrvStatus.getStatus.
        vpnData.status = EnumSrvStatus.getStatus(linkDatas.stream().mapToInt(LinkData::getStatus));
        // Counts distinct node names across both ends of every link, for example links A–B and B–C
        // give {A, B, C}, so neSize is 3.
        vpnData.neSize = linkDatas.stream().flatMap(link -> Arrays.asList(link.getSrcNodeName(), link.getDstNodeName())
                .stream()).collect(Collectors.toSet()).size();
        vpnData.linkSize = linkDatas.size();
        vpnData.poorQualitySize = linkDatas.stream()
                .filter(link -> link.getStatus() == EnumSrvStatus.POOR_QUALITY.getStatus()).count();
        vpnData.shutDownSize = linkDatas.stream()
                .filter(link -> link.getStatus() == EnumSrvStatus.SHUT_DOWN.getStatus()).count();
        // Adds delay and packet-loss exceedances over all links, for example (2+1) + (0+3) gives
        // 6.
        vpnData.overThresholdNum = linkDatas.stream().mapToInt(link ->
                link.getDelayOverThresholdNum() + link.getPktLossRateOverThresholdNum()).sum();
    }

    private static void fillInv(List<LinkData> linkDatas, VpnData vpnData) {
        // Name, time, type and ids are taken from the first link only, on the assumption that
        // every link in the list belongs to the same VPN and time.
        LinkData first = linkDatas.get(0);
        vpnData.vpnName = first.getVpnName();
        vpnData.timeId = first.getTimeId();
        vpnData.vpnType = first.getVpnType();
        vpnData.vpnId = first.getVpnId();
        vpnData.id = first.getId();
        vpnData.domainType = "ptn";
    }
}
