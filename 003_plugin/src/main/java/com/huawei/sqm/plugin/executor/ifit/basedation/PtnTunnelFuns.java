/*
 * Turns iFIT raw records of flows into tunnel interface indexes and into a textual hop path. A
 * record carries tunnels only if it is an ingress RawIfit whose tunnel list is non-empty and not
 * an SR-BE marker. Its comma-separated hex list is split, parsed, and paired with the record's NE
 * id as an IFIndex. Those index sets drive the on-demand SRTP and MPLS inventory queries, where
 * the MPLS query skips indexes already given as SRTP. getLocationContainer gathers source, transit
 * and destination Locations over all periods of a flow, and getInterfaces then renders each one as
 * a hop, looking up its tunnel id in a per-type map.
 */
package com.huawei.sqm.plugin.executor.ifit.basedation;

import com.huawei.sqm.plugin.DriverContext;
import com.huawei.sqm.plugin.executor.Funs;
import com.huawei.sqm.plugin.executor.ifit.RawIfit;
import com.huawei.sqm.plugin.executor.ifit.TunnelType;
import com.huawei.sqm.plugin.executor.inv.IFIndex;
import com.huawei.sqm.plugin.executor.inv.IFInfo;
import com.huawei.sqm.plugin.executor.inv.MplsTunnelMgr;
import com.huawei.sqm.plugin.executor.inv.SrtpTunnelMgr;
import com.huawei.sqm.plugin.executor.perf.EnumDirection;
import com.huawei.sqm.plugin.executor.perf.Flow;
import com.huawei.sqm.plugin.executor.perf.Location;
import com.huawei.sqm.plugin.executor.perf.RawPerf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Flow相关计算工具类
 *
 */
public final class PtnTunnelFuns {
    /**
     * Serves both as the fallback for unparsable tunnel text and as the "no tunnel" marker; getHop
     * skips the tunnel lookup for a Location holding this value.
     */
    private static final Integer INVALID_TUNNEL_IFINDEX = 0;

    /**
     * Splits only on commas that are followed by an even number of double quotes up to the end,
     * i.e. commas outside quoted segments: 1a,"b,c",2f gives 1a, "b,c" and 2f.
     */
    private static final String TUNNEL_SEPARATOR = ",(?=([^\"]*\"[^\"]*\")*[^\"]*$)";

    /**
     * A tunnel list equal to either of these exact strings marks an SR-BE record, which
     * validTunnelList rejects.
     */
    private static final String SRBE_TUNNEL_TAG0 = "0";

    private static final String SRBE_TUNNEL_TAG00 = "00";

    private static final int RADIX_SIXTEEN = 16;

    /**
     * Direction codes become the first field of each hop: 1 for a source, 2 for a transit, 4 for a
     * destination.
     */
    private static final Integer DIRECTION_FIRST = 1;

    private static final Integer DIRECTION_MID_INPUT = 2;

    private static final Integer DIRECTION_LAST = 4;

    private static final Logger LOGGER = LoggerFactory.getLogger(PtnTunnelFuns.class);

    private PtnTunnelFuns() {
    }

    /**
     * 获取一个周期内flow的隧道索引
     *
     * @param flow flow
     * @return 隧道索引
     */
    public static Set<IFIndex> getFlowPathsInOnePeriod(Flow<RawIfit> flow) {
        // Only valid ingress tunnel records of this one period contribute, and the set keeps an
        // index once even when several records report it.
        return flow.getHopByHopDatas().stream().filter(PtnTunnelFuns::validTunnelList)
                .map(PtnTunnelFuns::getTunnelIfIndexes).flatMap(Collection::stream).collect(Collectors.toSet());
    }

    /**
     * 判断隧道是否为SRBE隧道
     *
     * @param tunnelIfIndexList 隧道IfIndex
     * @return true/false
     */
    public static boolean isSrbeTunnel(String tunnelIfIndexList) {
        // Exact match only, so "000" or " 0" do not count as SR-BE, and null returns false.
        return Objects.equals(tunnelIfIndexList, SRBE_TUNNEL_TAG0) || Objects.equals(tunnelIfIndexList,
                SRBE_TUNNEL_TAG00);
    }

    /**
     * 过滤有效隧道
     *
     * @param rawPerf raw数据
     * @return true/false
     */
    public static boolean validTunnelList(RawPerf rawPerf) {
        if (rawPerf instanceof RawIfit) {
            RawIfit rawIfit = (RawIfit) rawPerf;
            // Egress records, empty lists and SR-BE markers fail, and anything other than a
            // RawIfit is always rejected.
            return rawIfit.getDirection().equals(EnumDirection.INGRESS)
                    && StringUtils.isNotEmpty(rawIfit.getTunnelIfIndexList())
                    && !isSrbeTunnel(rawIfit.getTunnelIfIndexList());
        }
        return false;
    }

    /**
     * 获取有效隧道的索引
     *
     * @param datasGroupByKeyThenByPeriod flow数据
     * @param <P>                         P extends RawPerf
     * @return 隧道索引
     */
    public static <P extends RawPerf> Set<IFIndex> getTunnelIFIndexes(Map<?, Map<Long,
            Flow<RawIfit>>> datasGroupByKeyThenByPeriod) {
        // Same flattening as getFlowPathsInOnePeriod, but over every key and every period of the
        // nested map.
        return datasGroupByKeyThenByPeriod.values().stream().flatMap(flowMap -> flowMap.values().stream())
                .flatMap(flow -> flow.getHopByHopDatas().stream()).filter(PtnTunnelFuns::validTunnelList)
                .map(PtnTunnelFuns::getTunnelIfIndexes).flatMap(Collection::stream).collect(Collectors.toSet());
    }

    /**
     * 获取隧道索引
     *
     * @param rawPerf raw数据
     * @return 隧道索引
     */
    public static List<IFIndex> getTunnelIfIndexes(RawPerf rawPerf) {
        if (!(rawPerf instanceof RawIfit)) {
            return Collections.emptyList();
        }
        RawIfit rawIfit = (RawIfit) rawPerf;
        List<IFIndex> tunnelIFIndexes = new ArrayList<>();
        // Callers pass records through validTunnelList first, so the list is non-empty here.
        // String.split drops trailing empty pieces but keeps inner ones.
        String[] tunnelIndexArray = rawIfit.getTunnelIfIndexList().split(PtnTunnelFuns.TUNNEL_SEPARATOR);

        for (String tunnelIndexStr : tunnelIndexArray) {
            // Skips inner empty pieces, so "1a,,2f" yields two indexes.
            if (StringUtils.isNotEmpty(tunnelIndexStr)) {
                // Pieces are trimmed and parsed as hex, so " 1A" gives 26. An unparsable piece
                // still adds an index, with tunnel value 0.
                int tunnelIfIndex = parseHexNum(tunnelIndexStr.trim(), INVALID_TUNNEL_IFINDEX);
                IFIndex tunnelIFIndex = new IFIndex(rawIfit.getNeId(), tunnelIfIndex);
                tunnelIFIndexes.add(tunnelIFIndex);
            }
        }
        return tunnelIFIndexes;
    }


    /**
     * 查询srtp隧道基础数据
     *
     * @param driverContext         driverContext
     * @param flowsGroupByKeyThenByPeriod flows
     * @return 隧道
     */
    public static Map<IFIndex, String> getSrtpTunnelInvOnDemand(
            DriverContext driverContext, Map<?, Map<Long, Flow<RawIfit>>> flowsGroupByKeyThenByPeriod) {
        // The query set holds every valid tunnel index of all flows, whatever its tunnel type.
        Set<IFIndex> srtpTunnelIfIndexes = getTunnelIFIndexes(flowsGroupByKeyThenByPeriod);
        return SrtpTunnelMgr.getOnDemandByIndex(driverContext.getHadoopConf(),
                driverContext.getSrtpTunnelPartitionNumber(), srtpTunnelIfIndexes);
    }

    /**
     * 查询MPLS隧道基础数据
     *
     * @param driverContext         driverContext
     * @param flowsGroupByKeyThenByPeriod flows
     * @param srtpIndexs            需排除的srtp隧道索引
     * @return 隧道
     */
    public static Map<IFIndex, String> getMplsTunnelInvOnDemand(
            DriverContext driverContext, Map<?, Map<Long, Flow<RawIfit>>> flowsGroupByKeyThenByPeriod,
            Set<IFIndex> srtpIndexs) {
        Set<IFIndex> tunnelIfIndexes = getTunnelIFIndexes(flowsGroupByKeyThenByPeriod);
        // Removes the indexes already resolved as SRTP, so the MPLS query covers only the rest.
        // srtpIndexs must not be null.
        Set<IFIndex> filterIndexs = tunnelIfIndexes.stream()
                .filter(ifIndex -> !srtpIndexs.contains(ifIndex)).collect(Collectors.toSet());
        return MplsTunnelMgr.getOnDemandByIndex(driverContext.getHadoopConf(),
                driverContext.getMplsTunnelHopPartitionNumber(), filterIndexs);
    }

    /**
     * 16进制转换
     *
     * @param hex        16进制数
     * @param defaultVal 默认值
     * @return 转换后的值
     */
    public static int parseHexNum(String hex, int defaultVal) {
        try {
            // Accepts an optional sign but no "0x" prefix. Values above 7FFFFFFF, such as
            // "FFFFFFFF", overflow and throw, so they return defaultVal.
            return Integer.parseInt(hex, PtnTunnelFuns.RADIX_SIXTEEN);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * 获取每个周期的接口
     *
     * @param tunnelMap        tunnelMap
     * @param ifMap            ifMap
     * @param locationContainer locationContainer
     * @return 接口
     */
    public static <P extends RawPerf> String getInterfaces(Map<TunnelType, Map<IFIndex, String>> tunnelMap,
                                                           Map<IFIndex, IFInfo> ifMap,
                                                           LocationContainer locationContainer) {
        // Hops are emitted as all sources, then all transits, then all destinations. Order within
        // a group follows set iteration.
        List<String> hopList = new ArrayList<>();

        // 源端
        hopList.addAll(locationContainer.getSrcLocations().stream()
                .map(location -> getHop(tunnelMap, ifMap, PtnTunnelFuns.DIRECTION_FIRST,
                        location)).collect(Collectors.toList()));

        // 中间
        if (!locationContainer.getTransitLocations().isEmpty()) {
            // Transit hops all get direction 2, and the group is added only when the container has
            // transit locations.
            List<String> transitHops = locationContainer.getTransitLocations().stream()
                    .map(ifIndex -> getHop(tunnelMap, ifMap, DIRECTION_MID_INPUT, ifIndex))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(transitHops)) {
                hopList.addAll(transitHops);
            }
        }

        // 目的
        hopList.addAll(locationContainer.getDstLocations().stream()
                .map(ifIndex -> getHop(tunnelMap, ifMap, DIRECTION_LAST, ifIndex)).collect(Collectors.toList()));

        // The result looks like "1,tid,ne1,if1,type;4,,ne2,if2,EMPTY", and an empty container
        // gives an empty string.
        return String.join(";", hopList);
    }

    /**
     * Builds one "direction,tunnelId,neId,ifId,tunnelType" hop. Without a tunnelMap or with tunnel
     * index 0, the tunnel id stays empty and the type stays EMPTY.
     */
    private static <P extends RawPerf> String getHop(
            Map<TunnelType, Map<IFIndex, String>> tunnelMap,
            Map<IFIndex, IFInfo> ifMap,
            int direction,
            Location location) {
        String tunnelId = "";
        TunnelType tunnelType = TunnelType.EMPTY;

        if (tunnelMap != null && location.getTunnelIfIndex() != PtnTunnelFuns.INVALID_TUNNEL_IFINDEX) {
            // The tunnel key pairs the interface's NE id with the Location's tunnel index, the
            // same pairing getTunnelIfIndexes uses.
            IFIndex tunnelIFIndex = new IFIndex(location.getIfIndex().getNeId(), location.getTunnelIfIndex());
            // The first type map, in tunnelMap iteration order, that holds a non-null id for the
            // key decides both type and id.
            for (Map.Entry<TunnelType, Map<IFIndex, String>> entry : tunnelMap.entrySet()) {
                if (entry.getValue().get(tunnelIFIndex) != null) {
                    tunnelType = entry.getKey();
                    tunnelId = entry.getValue().get(tunnelIFIndex);
                    break;
                }
            }
        }
        IFInfo devIf = Funs.getIf(location.getIfIndex(), ifMap);
        // Locale.ENGLISH keeps the number formatting independent of the JVM default locale.
        return String.format(Locale.ENGLISH, "%s,%s,%s,%s,%s",
                direction, tunnelId, location.getIfIndex().getNeId(), devIf.getId(), tunnelType);
    }

    /**
     * Keeps only valid ingress tunnel records, so transit hops never include tunnel-less
     * interfaces. A null flow or null transits yields an empty list.
     */
    private static List<RawIfit> getTransitWithTunnel(Flow<RawIfit> flow) {
        if (flow != null && flow.getTransits() != null) {
            return flow.getTransits().stream().filter(PtnTunnelFuns::validTunnelList).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * 获取头尾设备,中间设备
     *
     * @param periodFlows peroids
     * @return locationContainer
     */
    public static LocationContainer getLocationContainer(Map<Long, Flow<RawIfit>> periodFlows) {
        // Each group is the union over all periods. Transits have no historical fallback, so a
        // flow whose transits hold no tunnel records also logs the "fill path failed" warning.
        return new LocationContainer()
                .setSrcLocations(getLocations(periodFlows, flow ->
                        getPeriodLocations(flow.getHeads(), flow.getHistoricalHeads())))
                .setDstLocations(getLocations(periodFlows, flow ->
                        getPeriodLocations(flow.getTails(), flow.getHistoricalTails())))
                .setTransitLocations(getLocations(periodFlows, flow ->
                        getPeriodLocations(getTransitWithTunnel(flow), Collections.emptyList())));
    }

    /**
     * getLocations
     *
     * @param periodFlows periodFlows
     * @param getIfIndexFun getIfIndexFun
     * @param <P> <P extends RawPerf>
     * @return Set
     */
    public static <P extends RawPerf> Set<Location> getLocations(
            Map<Long, Flow<P>> periodFlows,
            Function<Flow<P>, Set<Location>> getIfIndexFun) {
        // Applies the extractor to each period's flow and merges the results, removing duplicates
        // according to Location equality.
        return periodFlows.values().stream()
                .map(getIfIndexFun::apply)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    /**
     * getPeriodLocations
     *
     * @param rawPerfs rawPerfs
     * @param historicalRawPerfs historicalRawPerfs
     * @param <P> <P extends RawPerf>
     * @return Set
     */
    @SuppressWarnings("unchecked")
    private static <P extends RawPerf> Set<Location> getPeriodLocations(
            List<P> rawPerfs, List<P> historicalRawPerfs) {
        // Current-period records take precedence, and historical ones are used only when the
        // current list is null or empty.
        if (!CollectionUtils.isEmpty(rawPerfs)) {
            return rawPerfs.stream()
                    .map(rawPerf -> {
                        // Unchecked cast: every element must be a RawIfit or a ClassCastException
                        // is thrown.
                        RawIfit rawIfit = (RawIfit) rawPerf;
                        List<Location> locations = new ArrayList<>();
                        IFIndex ifIndex = new IFIndex(rawIfit.getNeId(), rawIfit.getIfIndex());
                        // Records without a valid tunnel list still yield one Location for the
                        // interface, with tunnel index 0.
                        if (!PtnTunnelFuns.validTunnelList(rawIfit)) {
                            // 不存在隧道的接口
                            locations.add(new Location(ifIndex, PtnTunnelFuns.INVALID_TUNNEL_IFINDEX));
                        } else {
                            // 存在隧道
                            String[] tunnelIndexArray = rawIfit.getTunnelIfIndexList()
                                    .split(PtnTunnelFuns.TUNNEL_SEPARATOR);
                            for (String tunnelIndexStr : tunnelIndexArray) {
                                Location location;
                                // Empty inner pieces map to tunnel index 0, unlike
                                // getTunnelIfIndexes, which skips them.
                                if (StringUtils.isEmpty(tunnelIndexStr)) {
                                    location = new Location(ifIndex, PtnTunnelFuns.INVALID_TUNNEL_IFINDEX);
                                    locations.add(location);
                                } else {
                                    // Unparsable pieces likewise fall back to 0, so one interface
                                    // may yield several Locations, one per tunnel.
                                    int tunnelIfIndex = parseHexNum(tunnelIndexStr.trim(),
                                            PtnTunnelFuns.INVALID_TUNNEL_IFINDEX);
                                    location = new Location(ifIndex, tunnelIfIndex);
                                    locations.add(location);
                                }
                            }

                        }
                        return locations;
                    })
                    .flatMap(Collection::stream).filter(Objects::nonNull).collect(Collectors.toSet());
        } else if (!CollectionUtils.isEmpty(historicalRawPerfs)) {
            // Historical records never carry a tunnel index. Each gives a tunnel-less Location for
            // its NE and interface.
            return historicalRawPerfs.stream()
                    .map(rawIfit -> new Location(new IFIndex(rawIfit.getNeId(), rawIfit.getIfIndex()),
                            PtnTunnelFuns.INVALID_TUNNEL_IFINDEX))
                    .collect(Collectors.toSet());
        }
        // With no current or historical records the group stays empty, so getInterfaces emits no
        // hops for it.
        Funs.warnLogMsgWithFlowIdAndPeriod(LOGGER, "fill path failed, can not found from rawdata and historicals");
        return Collections.emptySet();
    }

    @Data
    @Accessors(chain = true)
    public static class LocationContainer {
        Set<Location> srcLocations;
        Set<Location> dstLocations;
        Set<Location> transitLocations;

    }
}
