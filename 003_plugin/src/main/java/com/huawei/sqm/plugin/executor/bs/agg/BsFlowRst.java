/*
 * Builds the per-base-station result that gathers GtpSctpRst records for one nodeb name and turns
 * them into a flat JSON row. addAttrs with a record fills the identity fields. It also adds to the
 * id, name, uuid, ip and region sets, taking the source or destination side according to flow
 * direction, while addAttrs with another BsFlowRst merges those sets. calcGtp and calcSctp group
 * records by direction into the four Indicators fields. calcGlobalIndicators must run after them,
 * since it reads those four to derive the over-threshold counts, the poor and interrupt counts and
 * the status code. Jackson skips the raw sets and Indicators and serializes the package-private
 * getters instead, which join each set into one string or expose one indicator value under an
 * upper-case key.
 */
package com.huawei.sqm.plugin.executor.bs.agg;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.bs.gtpsctp.GtpSctpRst;
import com.huawei.sqm.plugin.executor.bs.state.EnumFlowState;
import com.huawei.sqm.plugin.executor.bs.state.EnumIndicatorState;
import com.huawei.sqm.plugin.executor.inv.Dev;
import com.huawei.sqm.plugin.executor.inv.EnumFlowDirection;
import com.huawei.sqm.plugin.executor.inv.RegionMgr;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;

/**
 * 基站纬度流程输出结果
 * 
 */
@ToString
@EqualsAndHashCode(of = "name")
@Accessors(chain = true)
public class BsFlowRst implements java.io.Serializable {
    /**
     * Returned by getRegionId when the joined region ids come out null or empty, so the row always
     * carries some region id.
     */
    private static final String DEFAULT_REGION_ID = "1";

    @Setter
    @Getter
    private String id;

    /**
     * Each new instance gets a fresh random UUID, so two objects for the same base station still
     * differ in row_id even though equality looks only at name.
     */
    @Setter
    @Getter
    @JsonProperty("row_id")
    private String rowId = UUID.randomUUID().toString();

    /**
     * Overwritten by every call to addAttrs(GtpSctpRst, ...), so it holds the time of the last
     * record added.
     */
    @Setter
    @Getter
    @JsonProperty("time_id")
    private long timeId;

    /**
     * The only field used by equals and hashCode, so hash-based collections treat objects with the
     * same base station name as one; addAttrs(GtpSctpRst, ...) also copies it into id.
     */
    @Setter
    @Getter
    private String name;

    /**
     * Starts at 60 and no method here changes it; only the setter can.
     */
    @Setter
    @Getter
    private int period = 60;

    @Setter
    @Getter
    private String domainType;

    /**
     * 基站编号
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> nodebAccessIds = new HashSet<>();

    /**
     * 基站名称
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> nodebAccessNames = new HashSet<>();

    /**
     * EPC编号
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> epcAccessIds = new HashSet<>();

    /**
     * EPC名称
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> epcAccessNames = new HashSet<>();

    /**
     * 区域编号
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> regionIds = new HashSet<>();

    /**
     * 区域名称
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> regionNames = new HashSet<>();

    /**
     * 一级区域名称
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> area1s = new HashSet<>();

    /**
     * 二级区域名称
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> area2s = new HashSet<>();

    /**
     * 三级区域名称
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> area3s = new HashSet<>();

    /**
     * 基站信令uuid
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> nodebAccessRssUuids = new HashSet<>();

    /**
     * EPC信令uuid
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> epcAccessRssUuids = new HashSet<>();

    /**
     * 客户端ip
     */
    @Setter
    @Getter
    @JsonIgnore
    private Set<String> ips = new HashSet<>();

    /**
     * 上行gtp指标
     */
    @Setter
    @Getter
    @JsonIgnore
    private Indicators sdGtp = new Indicators();

    /**
     * 下行gtp指标
     */
    @Setter
    @Getter
    @JsonIgnore
    private Indicators dsGtp = new Indicators();

    /**
     * 上行sctp指标
     */
    @Setter
    @Getter
    @JsonIgnore
    private Indicators sdSctp = new Indicators();

    /**
     * 下行sctp指标
     */
    @Setter
    @Getter
    @JsonIgnore
    private Indicators dsSctp = new Indicators();

    /**
     * 应用面超门限数
     */
    @Setter
    @Getter
    @JsonProperty("APP_OVER_THRESHOLD_NUM")
    private Long appOverThresholdNum;

    /**
     * 信令面超门限数，认为用户级质量超差的指标
     */
    @Setter
    @Getter
    @JsonProperty("SIGNAL_OVER_THRESHOLD_NUM")
    private Long signalOverThresholdNum;

    /**
     * 时延认为质量超差能数
     */
    @Setter
    @Getter
    @JsonProperty("APP_DEALY_OVER_THRESHOLD_NUM")
    private long delayPoorCount;

    /**
     * 丢包率认为质量超差能数
     */
    @Setter
    @Getter
    @JsonProperty("APP_PACKET_LOSS_OVER_THRESHOLD_NUM")
    private long pktLossPoorCount;

    /**
     * 中断能数
     */
    @Setter
    @Getter
    @JsonProperty("INT_COUNT")
    private long interruptCount;

    /**
     * 基站状态
     */
    @Setter
    @Getter
    @JsonProperty("STATUS")
    private int status;

    /**
     * 将同一个基站下的同向的同协议的gtp加权平均，并赋值给本对象
     * 
     * @param bsFlowRst 基站实体
     * @param datasOnSameNodeb 各个输入输出实体，所有的都属于同一个基站
     */
    public static void calcGtp(BsFlowRst bsFlowRst, List<GtpSctpRst> datasOnSameNodeb) {
        // groupingBy creates no entry for a direction without records, so getOrDefault hands an
        // empty list for SD or DS to calcSameDirectionSameProtocal instead of null.
        Map<EnumFlowDirection, List<GtpSctpRst>> groupByDidrection =
                datasOnSameNodeb.stream().collect(Collectors.groupingBy(GtpSctpRst::getDirection));
        // The field is replaced outright, so a second call keeps only the second result and does
        // not add to the first.
        bsFlowRst.sdGtp =
                Indicators.calcSameDirectionSameProtocal(groupByDidrection.getOrDefault(EnumFlowDirection.SD,
                        Collections.emptyList()));
        bsFlowRst.dsGtp =
                Indicators.calcSameDirectionSameProtocal(groupByDidrection.getOrDefault(EnumFlowDirection.DS,
                        Collections.emptyList()));
    }

    /**
     * 将同一个基站下的同向的同协议的sctp加权平均，并赋值给本对象
     * 
     * @param bsFlowRst 基站实体
     * @param datasOnSameNodeb 各个输入输出实体，所有的都属于同一个基站
     */
    public static void calcSctp(BsFlowRst bsFlowRst, List<GtpSctpRst> datasOnSameNodeb) {
        // Same grouping as calcGtp, but the results go to the SCTP fields; nothing here filters by
        // protocol, so the caller must pass only SCTP records.
        Map<EnumFlowDirection, List<GtpSctpRst>> groupByDidrection =
                datasOnSameNodeb.stream().collect(Collectors.groupingBy(GtpSctpRst::getDirection));
        bsFlowRst.sdSctp =
                Indicators.calcSameDirectionSameProtocal(groupByDidrection.getOrDefault(EnumFlowDirection.SD,
                        Collections.emptyList()));
        bsFlowRst.dsSctp =
                Indicators.calcSameDirectionSameProtocal(groupByDidrection.getOrDefault(EnumFlowDirection.DS,
                        Collections.emptyList()));
    }

    /**
     * 计算已经加权平均好的4个指标
     */
    public void calcGlobalIndicators() {
        // The three steps read only the four Indicators fields and not one another's output. All
        // of them need calcGtp and calcSctp to have filled those fields first, or they work on
        // freshly constructed Indicators.
        calcSameProtocal();
        calcSameIndicatorState();
        calcStatus();
    }

    /**
     * 计算同协议
     */
    private void calcSameProtocal() {
        // Sums the over-threshold counts of the valid SCTP indicators into signalOverThresholdNum;
        // e.g. dsSctp valid with 4 and sdSctp invalid gives 4. When neither is valid the count is
        // zero and the field keeps its prior value, null on a new object, rather than becoming 0.
        LongSummaryStatistics appOverThresholdNumSta = Arrays.asList(dsSctp, sdSctp).stream()
                .filter(Indicators::isValid).mapToLong(Indicators::getTotalOverThresholdCount).summaryStatistics();
        if (appOverThresholdNumSta.getCount() > 0) {
            this.signalOverThresholdNum = appOverThresholdNumSta.getSum();
        }

        // Same rule for the GTP pair, whose sum goes to appOverThresholdNum.
        LongSummaryStatistics signalOverThresholdNumSta = Arrays.asList(dsGtp, sdGtp).stream()
                .filter(Indicators::isValid).mapToLong(Indicators::getTotalOverThresholdCount).summaryStatistics();
        if (signalOverThresholdNumSta.getCount() > 0) {
            this.appOverThresholdNum = signalOverThresholdNumSta.getSum();
        }
    }

    /**
     * 计算质量与中断的统计数
     */
    private void calcSameIndicatorState() {
        // Reset before summing so that repeated calls do not build on earlier totals.
        this.delayPoorCount = 0L;
        this.pktLossPoorCount = 0L;
        this.interruptCount = 0L;
        // Adds the counts of all four indicators without checking isValid; e.g. delay poor counts
        // of 1, 0, 2 and 0 give delayPoorCount 3.
        for (Indicators indicators : Arrays.asList(dsSctp, sdSctp, dsGtp, sdGtp)) {
            this.delayPoorCount += indicators.getDelayPoorCount();
            this.pktLossPoorCount += indicators.getPktLossPoorCount();
            this.interruptCount += indicators.getInterruptCount();
        }
    }

    /**
     * 计算指标状态
     */
    private void calcStatus() {
        EnumIndicatorState pktLossState = getPktLossState();
        EnumIndicatorState delayState = getDelayState();

        // EnumFlowState turns the pair of delay and packet loss states into the int code stored in
        // status.
        this.status = EnumFlowState.getState(delayState, pktLossState);
    }

    /**
     * 获取丢包率状态
     * 
     * @return 丢包率状态
     */
    private EnumIndicatorState getPktLossState() {
        // Only the SD pair, sdSctp and sdGtp, can produce the interrupt state.
        List<Indicators> validSDIndicators = Arrays.asList(sdSctp, sdGtp).stream().filter(Indicators::isValid)
                .collect(Collectors.toList());
        // True only when at least one SD indicator is valid and each valid one has every flow
        // interrupted with a positive flow count. E.g. sdSctp valid with 5 flows and 5 interrupts
        // plus an invalid sdGtp gives INTERRUT, while 5 flows with 4 interrupts does not. The
        // emptiness check stops an all-invalid SD side from passing, because 0 matches would equal
        // size 0.
        boolean allSDInterrupt = !validSDIndicators.isEmpty() && validSDIndicators.stream()
                .filter(indicators -> (indicators.getFlowCount() == indicators.getInterruptCount())
                        && indicators.getFlowCount() > 0)
                .count() == validSDIndicators.size();
        if (allSDInterrupt) {
            return EnumIndicatorState.INTERRUT;
        }

        List<Indicators> allIndicators = Arrays.asList(dsSctp, sdSctp, dsGtp, sdGtp);

        // allMatch on an empty stream is true, so with no valid indicator the state is NORMAL. Any
        // valid indicator with an interrupt or a poor packet loss count makes it POOR_QUALITY,
        // including partial SD interrupts and any DS interrupts.
        boolean allNormal = allIndicators.stream().filter(Indicators::isValid)
                .allMatch(indicators -> (indicators.getInterruptCount() + indicators.getPktLossPoorCount()) == 0);
        if (allNormal) {
            return EnumIndicatorState.NORMAL;
        }
        return EnumIndicatorState.POOR_QUALITY;
    }

    /**
     * 获取时延状态
     * 
     * @return 时延状态
     */
    private EnumIndicatorState getDelayState() {
        List<Indicators> allIndicators = Arrays.asList(dsSctp, sdSctp, dsGtp, sdGtp);
        // One valid indicator with a positive delay poor count is enough for POOR_QUALITY;
        // positive counts on invalid indicators are ignored.
        boolean delayPoor = allIndicators.stream()
                .anyMatch(indicators -> (indicators.isValid() && indicators.getDelayPoorCount() > 0));

        return delayPoor ? EnumIndicatorState.POOR_QUALITY : EnumIndicatorState.NORMAL;
    }

    /**
     * 添加另一个基站实体中的属性到本对象中去
     * 
     * @param other 基站实体
     */
    public void addAttrs(BsFlowRst other) {
        // Set union, so repeated values collapse; name, id, timeId, the indicators and the counts
        // of other are not merged, and other must not be null.
        this.nodebAccessIds.addAll(other.nodebAccessIds);
        this.nodebAccessRssUuids.addAll(other.nodebAccessRssUuids);
        this.nodebAccessNames.addAll(other.nodebAccessNames);
        this.epcAccessIds.addAll(other.epcAccessIds);
        this.epcAccessRssUuids.addAll(other.epcAccessRssUuids);
        this.epcAccessNames.addAll(other.epcAccessNames);
        this.ips.addAll(other.ips);
        this.regionIds.addAll(other.regionIds);
        this.regionNames.addAll(other.regionNames);
        this.area1s.addAll(other.area1s);
        this.area2s.addAll(other.area2s);
        this.area3s.addAll(other.area3s);
    }

    /**
     * 从数据库记录中添加属性到本对象
     * 
     * @param gtpSctpRst 数据库对象
     * @param neMap 网元编号与网元名称的mapping
     * @param regionMgr 区域管理
     */
    public void addAttrs(GtpSctpRst gtpSctpRst, Map<String, Dev> neMap, RegionMgr regionMgr) {
        // Each call overwrites name, id and timeId, so if records for different base station names
        // are added, the last one wins.
        this.name = gtpSctpRst.getNodebName();
        this.id = this.name;
        this.timeId = gtpSctpRst.getTimeId();
        // For SD flows the base station is the source side: source ids, uuids, ip and region go to
        // the nodeb and region sets, and destination ids and uuids go to the EPC sets. The DS
        // branch swaps the two sides.
        if (gtpSctpRst.getDirection() == EnumFlowDirection.SD) {
            // Each field is a comma separated list and every piece becomes its own set entry.
            List<String> srcNeIds = spilt(gtpSctpRst.getSrcAccessId());
            this.nodebAccessIds.addAll(srcNeIds);
            addNodebAccessName(neMap, srcNeIds);

            this.nodebAccessRssUuids.addAll(spilt(gtpSctpRst.getSrcAccessRssUuid()));

            List<String> dstNeIds = spilt(gtpSctpRst.getDstAccessId());
            this.epcAccessIds.addAll(dstNeIds);
            addEpcAccessName(neMap, dstNeIds);

            this.epcAccessRssUuids.addAll(spilt(gtpSctpRst.getDstAccessRssUuid()));
            this.ips.addAll(spilt(gtpSctpRst.getSrcIp()));
            List<String> srcRegionIds = spilt(gtpSctpRst.getSrcRegionId());
            this.regionIds.addAll(srcRegionIds);
            addRegion(regionMgr, srcRegionIds);
        } else {
            List<String> dstNeIds = spilt(gtpSctpRst.getDstAccessId());
            this.nodebAccessIds.addAll(dstNeIds);
            this.nodebAccessRssUuids.addAll(spilt(gtpSctpRst.getDstAccessRssUuid()));
            addNodebAccessName(neMap, dstNeIds);

            List<String> srcNeIds = spilt(gtpSctpRst.getSrcAccessId());
            this.epcAccessIds.addAll(srcNeIds);
            addEpcAccessName(neMap, srcNeIds);
            this.epcAccessRssUuids.addAll(spilt(gtpSctpRst.getSrcAccessRssUuid()));
            this.ips.addAll(spilt(gtpSctpRst.getDstIp()));

            List<String> dstRegionIds = spilt(gtpSctpRst.getDstRegionId());
            this.regionIds.addAll(dstRegionIds);
            addRegion(regionMgr, dstRegionIds);
        }
    }

    /**
     * 分割字符串
     * 
     * @param str 要分割的字符串
     * @return 分割结果
     */
    private List<String> spilt(String str) {
        // String.split keeps inner empty pieces but drops trailing ones, and returns the whole
        // string when there is no comma: "a,,b" gives a, empty, b, and an empty field gives a
        // single empty entry. A null field throws NullPointerException, so every split field must
        // be set.
        return Arrays.asList(str.split(","));
    }

    /**
     * 添加网元id对应的网元名称
     * 
     * @param neMap 网元id与网元名称的mapping
     * @param neIds 网元id列表
     */
    private void addNodebAccessName(Map<String, Dev> neMap, List<String> neIds) {
        // Ids missing from neMap add no name, so the name set can end up smaller than the id set.
        neIds.forEach(neId -> {
            Optional.ofNullable(neMap.get(neId)).ifPresent(dev -> {
                this.nodebAccessNames.add(dev.getName());
            });
        });
    }

    /**
     * 添加epc名称
     * 
     * @param neMap 网元id与网元名称的map
     * @param neIds epc网元id列表
     */
    private void addEpcAccessName(Map<String, Dev> neMap, List<String> neIds) {
        // Same lookup as addNodebAccessName, but the names go to the EPC name set.
        neIds.forEach(neId -> {
            Optional.ofNullable(neMap.get(neId)).ifPresent(dev -> {
                this.epcAccessNames.add(dev.getName());
            });
        });
    }

    /**
     * 添加区域名称
     * 
     * @param regionMgr 区域管理实例
     * @param regionIdList 区域id列表
     */
    private void addRegion(RegionMgr regionMgr, List<String> regionIdList) {
        // Each id is treated as a third-level region: its parent gives the second level and that
        // parent's parent gives the first. Every lookup result is used without a null check, so
        // each id and both of its ancestors must resolve in regionMgr.
        regionIdList.forEach(regionId -> {
            RegionMgr.Region region3 = regionMgr.getRegionName(regionId);
            // The third-level name goes into both regionNames and area3s, so those two sets hold
            // the same values for records added here.
            this.regionNames.add(region3.getName());
            this.area3s.add(region3.getName());

            RegionMgr.Region region2 = regionMgr.getRegionName(region3.getParentId());
            this.area2s.add(region2.getName());

            RegionMgr.Region region1 = regionMgr.getRegionName(region2.getParentId());
            this.area1s.add(region1.getName());
        });
    }

    @SuppressWarnings("unused")
    @JsonProperty("ip")
    String getIp() {
        return Funs.distinctJoin(this.ips.stream());
    }

    @SuppressWarnings("unused")
    @JsonProperty("nodebAccessId")
    String getNodebAccessId() {
        return Funs.distinctJoin(this.nodebAccessIds.stream());
    }

    @SuppressWarnings("unused")
    @JsonProperty("nodebAccessName")
    String getNodebAccessName() {
        return Funs.distinctJoin(this.nodebAccessNames.stream());
    }

    @SuppressWarnings("unused")
    @JsonProperty("epcAccessId")
    String getEpcAccessId() {
        return Funs.distinctJoin(this.epcAccessIds.stream());
    }

    @SuppressWarnings("unused")
    @JsonProperty("epcAccessName")
    String getEpcAccessName() {
        return Funs.distinctJoin(this.epcAccessNames.stream());
    }

    @SuppressWarnings("unused")
    @JsonProperty("regionId")
    String getRegionId() {
        // StringUtils.isEmpty is true for null and for an empty string, and either case falls back
        // to DEFAULT_REGION_ID.
        String ids = Funs.distinctJoin(this.regionIds.stream());
        return StringUtils.isEmpty(ids) ? DEFAULT_REGION_ID : ids;
    }

    @SuppressWarnings("unused")
    @JsonProperty("regionName")
    String getRegionName() {
        return Funs.distinctJoin(this.regionNames.stream());
    }

    @SuppressWarnings("unused")
    @JsonProperty("area1")
    String getArea1() {
        return Funs.distinctJoin(this.area1s.stream());
    }

    @SuppressWarnings("unused")
    @JsonProperty("area2")
    String getArea2() {
        return Funs.distinctJoin(this.area2s.stream());
    }

    @SuppressWarnings("unused")
    @JsonProperty("area3")
    String getArea3() {
        return Funs.distinctJoin(this.area3s.stream());
    }

    @SuppressWarnings("unused")
    @JsonProperty("nodebAccessRssUuid")
    String getNodebAccessRssUuid() {
        return Funs.distinctJoin(this.nodebAccessRssUuids.stream());
    }

    @SuppressWarnings("unused")
    @JsonProperty("epcAccessRssUuid")
    String getEpcAccessRssUuid() {
        return Funs.distinctJoin(this.epcAccessRssUuids.stream());
    }

    /**
     * SIGNAL_ keys read the SCTP indicators and APP_ keys read the GTP ones. DS keys come from the
     * ds field and SD keys from the sd field.
     */
    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_RETRY_DS_MAX")
    Double getSignalRetryDsMax() {
        return this.dsSctp.getMaxRestranRadio();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_RETRY_SD_MAX")
    Double getSignalRetrySdMax() {
        return this.sdSctp.getMaxRestranRadio();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_RETRY_DS_AVG")
    Double getSignalRetryDsAvg() {
        return this.dsSctp.getAvgRestranRadio();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_RETRY_SD_AVG")
    Double getSignalRetrySdAvg() {
        return this.sdSctp.getAvgRestranRadio();
    }

    /**
     * This interrupt count comes from the SCTP shutdown count, not from the interruptCount field
     * set by calcSameIndicatorState.
     */
    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_DS_INT_COUNT")
    Integer getSignalDsIntCount() {
        return this.dsSctp.getShutDownCount();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_SD_INT_COUNT")
    Integer getSignalSdIntCount() {
        return this.sdSctp.getShutDownCount();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_DS_LOSS_COUNT_AVG")
    Long getSignalDsLossCountAvg() {
        return this.dsSctp.getAvgPktCountLoss();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_SD_LOSS_COUNT_AVG")
    Long getSignalSdLossCountAvg() {
        return this.sdSctp.getAvgPktCountLoss();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_DS_LOSS_COUNT_MAX")
    Long getSignalDsLossCountMax() {
        return this.dsSctp.getMaxPktCountLoss();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_SD_LOSS_COUNT_MAX")
    Long getSignalSdLossCountMax() {
        return this.sdSctp.getMaxPktCountLoss();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_DS_LOSS_RADIO_AVG")
    Double getSignalDsLossRatioAvg() {
        return this.dsSctp.getAvgPktLossRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_SD_LOSS_RADIO_AVG")
    Double getSignalSdLossRatioAvg() {
        return this.sdSctp.getAvgPktLossRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_DS_LOSS_RADIO_MAX")
    Double getSignalDsLossRatioMax() {
        return this.dsSctp.getMaxPktLossRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_SD_LOSS_RADIO_MAX")
    Double getSignalSdLossRatioMax() {
        return this.sdSctp.getMaxPktLossRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_DS_DELAY_AVG")
    Double getSignalDsDelayAvg() {
        return this.dsSctp.getAvgDelay();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_SD_DELAY_AVG")
    Double getSignalSdDelayAvg() {
        return this.sdSctp.getAvgDelay();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_DS_DELAY_MAX")
    Double getSignalDsDelayMax() {
        return this.dsSctp.getMaxDelay();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_SD_DELAY_MAX")
    Double getSignalSdDelayMax() {
        return this.sdSctp.getMaxDelay();
    }

    /**
     * Keys without the L1 suffix return the L2 rates.
     */
    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_DS_RATE_AVG")
    Double getSignalDsRateL2Avg() {
        return this.dsSctp.getAvgL2TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_SD_RATE_AVG")
    Double getSignalSdRateL2Avg() {
        return this.sdSctp.getAvgL2TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_DS_RATE_MAX")
    Double getSignalDsRateL2Max() {
        return this.dsSctp.getMaxL2TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_SD_RATE_MAX")
    Double getSignalSdRateL2Max() {
        return this.sdSctp.getMaxL2TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_DS_RATE_AVG_L1")
    Double getSignalDsRateL1Avg() {
        return this.dsSctp.getAvgL1TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_SD_RATE_AVG_L1")
    Double getSignalSdRateL1Avg() {
        return this.sdSctp.getAvgL1TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_DS_RATE_MAX_L1")
    Double getSignalDsRateL1Max() {
        return this.dsSctp.getMaxL1TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("SIGNAL_SD_RATE_MAX_L1")
    Double getSignalSdRateL1Max() {
        return this.sdSctp.getMaxL1TrafficRate();
    }

    /**
     * ds, avg
     * 
     * @return 平均丢包数
     */
    @SuppressWarnings("unused")
    @JsonProperty("APP_DS_LOSS_COUNT_AVG")
    Long getAppDsLossCountAvg() {
        // Read directly from dsGtp, so before calcGtp runs this is whatever a freshly constructed
        // Indicators reports.
        return this.dsGtp.getAvgPktCountLoss();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_SD_LOSS_COUNT_AVG")
    Long getAppSdLossCountAvg() {
        return this.sdGtp.getAvgPktCountLoss();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_DS_LOSS_COUNT_MAX")
    Long getAppDsLossCountMax() {
        return this.dsGtp.getMaxPktCountLoss();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_SD_LOSS_COUNT_MAX")
    Long getAppSdLossCountMax() {
        return this.sdGtp.getMaxPktCountLoss();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_DS_LOSS_RATIO_AVG")
    Double getAppDsLossRatioAvg() {
        return this.dsGtp.getAvgPktLossRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_SD_LOSS_RATIO_AVG")
    Double getAppSdLossRatioAvg() {
        return this.sdGtp.getAvgPktLossRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_DS_LOSS_RATIO_MAX")
    Double getAppDsLossRatioMax() {
        return this.dsGtp.getMaxPktLossRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_SD_LOSS_RATIO_MAX")
    Double getAppSdLossRatioMax() {
        return this.sdGtp.getMaxPktLossRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_DS_DELAY_AVG")
    Double getAppDsDelayAvg() {
        return this.dsGtp.getAvgDelay();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_SD_DELAY_AVG")
    Double getAppSdDelayAvg() {
        return this.sdGtp.getAvgDelay();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_DS_DELAY_MAX")
    Double getAppDsDelayMax() {
        return this.dsGtp.getMaxDelay();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_SD_DELAY_MAX")
    Double getAppSdDelayMax() {
        return this.sdGtp.getMaxDelay();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_DS_RATE_AVG")
    Double getAppDsRateL2Avg() {
        return this.dsGtp.getAvgL2TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_SD_RATE_AVG")
    Double getAppSdRateL2Avg() {
        return this.sdGtp.getAvgL2TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_DS_RATE_MAX")
    Double getAppDsRateL2Max() {
        return this.dsGtp.getMaxL2TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_SD_RATE_MAX")
    Double getAppSdRateL2Max() {
        return this.sdGtp.getMaxL2TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_DS_RATE_AVG_L1")
    Double getAppDsRateL1Avg() {
        return this.dsGtp.getAvgL1TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_SD_RATE_AVG_L1")
    Double getAppSdRateL1Avg() {
        return this.sdGtp.getAvgL1TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_DS_RATE_MAX_L1")
    Double getAppDsRateL1Max() {
        return this.dsGtp.getMaxL1TrafficRate();
    }

    @SuppressWarnings("unused")
    @JsonProperty("APP_SD_RATE_MAX_L1")
    Double getAppSdRateL1Max() {
        // Closes the APP_ block, where each metric has DS and SD keys that mirror the SIGNAL_
        // block but read the GTP indicators.
        return this.sdGtp.getMaxL1TrafficRate();
    }

}
