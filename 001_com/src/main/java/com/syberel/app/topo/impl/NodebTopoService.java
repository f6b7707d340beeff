/*
 * Builds, stores and serves per-base-station path topologies between a base station and the
 * network devices that its TWAMP tests traverse, and reports related port indicators. synTopo
 * fetches the base station's TWAMP tests over REST and traces devices for the first test's path.
 * It groups those devices, expands each group into hop-level paths through CalcTactics, and
 * replaces the stored topology rows for that base station through NodebPressMapper.
 * getCrossdominTopo reads those rows back, groups them per path, and adds trunk-member port maps
 * and a status code derived from test and topology presence. A static config map loaded from a
 * classpath properties file supplies the path-count limit used during expansion.
 */
package com.syberel.app.topo.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.app.topo.path.NodebTopoBuilder;
import com.syberel.app.topo.path.TraceCaculator;
import com.syberel.app.topo.processor.CalcTactics;
import com.syberel.app.topo.util.GPUtils;
import com.syberel.app.topo.util.NodeBTopoUtil;
import com.syberel.app.topo.util.UnifiedInvUtils;
import com.syberel.app.topo.vo.CalcProcessVo;
import com.syberel.app.topo.vo.Dev;
import com.syberel.app.topo.vo.DeviceTypeEnum;
import com.syberel.app.topo.vo.ParamToGetTopoVo;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.app.topo.vo.TopoLink;
import com.syberel.app.topo.vo.TopoNetworkElement;
import com.syberel.app.topo.vo.TopoVo;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.srv.ipran.mapper.NodebPressMapper;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;

public class NodebTopoService {
    private static final Logger LOGGER = LoggerFactory.getLogger(NodebTopoService.class);
    /**
     * Static and shared by every instance; initConfig only puts entries and never clears, so a
     * reload overwrites keys present in the file and keeps the rest.
     */
    private static final Map<String, String> NODEB_TOPO_CONFIG = new HashMap<>(1);

    private static final String TESTMGR_TESTS_URL = "/rest/svc/sqm_network/v1/testmgr/tests/";
    /**
     * One request asks for page 0 with up to this many tests, so tests beyond this count are not
     * seen.
     */
    private static final int REC_NUM_PER_PAGE = 100000;
    /**
     * Appended to the tests URL so only TWAMP tests are queried.
     */
    private static final String TWAMP = "TWAMP";

    private static final String MAX_PATH_COUNT = "MAX_PATH_COUNT";
    @Autowired
    @Lazy
    private TraceCaculator traceCaculator;

    @Autowired
    private MyBatisDao myBatisDao;

    @Autowired
    @Qualifier("historyDataDao")
    @Lazy
    private ProxyDao historyDataDao;

    @Autowired
    @Lazy
    private CalcTactics calcTactics;
    /**
     * Loads the config once after injection so fillIntraExactPath can read MAX_PATH_COUNT even
     * before any sync runs.
     */
    @PostConstruct
    private void ini() {
        initConfig();
    }

    /**
     * Synchronizes every base station from inventory one after another, ignoring each "success" or
     * "fail" result.
     */
    public void synAllNodebTopo() {
        LOGGER.warn("begin to syn the all nodeb topo info!");

        StringJoiner joiner = new StringJoiner(",");
        String attrs = joiner.add("uuid").add("ipAddress").toString();

        List<Map<String, Object>> nodebList = CommonInvUtils.getGPInv("Nodeb", attrs, new HashMap<>(1));
        if (!CollectionUtils.isEmpty(nodebList)) {
            nodebList.forEach(nodeb -> {
                String uuid = Objects.toString(nodeb.get("uuid"), "");
                String nodebIp = Objects.toString(nodeb.get("ipAddress"), "");
                LOGGER.warn("begin to syn nodeb : {} nodebIp:{}", uuid, nodebIp);
                // Both uuid and IP are needed, because synTopo looks up tests by IP and stores
                // rows under the uuid.
                if (StringUtils.isAnyEmpty(uuid, nodebIp)) {
                    return;
                }
                synTopo(nodebIp, uuid);
            });
        }

    }

    /**
     * Copies every property from the classpath resource into the static map, converting null keys
     * or values to empty strings. On an IOException it only logs, and entries from an earlier load
     * stay in place.
     */
    private void initConfig() {
        Properties prop = new Properties();
        try {
            InputStream inputStream = NodebTopoTemplateProcessServiceImpl.class.getResourceAsStream("/nodebPressTopoConfig.properties");
            try {
                prop.load(inputStream);
                prop.forEach((key, value) -> {
                    String s = NODEB_TOPO_CONFIG.put(Objects.toString(key, ""), Objects.toString(value, ""));
                });
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            LOGGER.error("read service-configure.properties Exception");
        }
    }

    /**
     * Returns "success" when at least one path was written and "fail" when no test exists or no
     * path yielded both NEs and links. devID is the topology id under which rows are deleted and
     * inserted. Only the first test's path is traced, even when the base station has several
     * tests.
     */
    public String synTopo(String nodebIp, String devID) {
        List<PathParamVo> nodebPathVos = getPathVosByNodeb(nodebIp);
        if (CollectionUtils.isEmpty(nodebPathVos)) {
            return "fail";
        }
        PathParamVo traceVO = nodebPathVos.get(0);
        Map<String, List<Dev>> devices = traceCaculator.calc(traceVO);
        LOGGER.warn("devices :{}", JsonUtil.toJson(devices));
        // Set after tracing, so the builder below sees the stored topology id as the target.
        traceVO.setTargetDevId(devID);

        Map<String, List<Dev>> vrf2Dev = new LinkedHashMap<>();
        devices.entrySet().forEach(deviceEntry -> NodeBTopoUtil.fillVrf2DevMap(vrf2Dev, deviceEntry));
        LOGGER.warn("vrf and dev info : {}", JsonUtil.toJson(vrf2Dev));

        // Reloads the properties on each sync, so edits to MAX_PATH_COUNT in the resource take
        // effect without a restart.
        initConfig();
        List<List<Dev>> allDev = new LinkedList<>();
        List<String> noVrfPair = new LinkedList<>();
        fillIntraExactPath(nodebIp, vrf2Dev, allDev, noVrfPair);
        NodebPressMapper mapper = myBatisDao.getMapper(NodebPressMapper.class);
        // Old rows are removed only when new paths exist, so a sync that finds no path leaves the
        // previous topology intact.
        if (!CollectionUtils.isEmpty(allDev)) {
            List<Criterion> list = Collections.singletonList(Restrictions.equal("topoid", devID));
            List<Criterion> topoFilter = Collections.singletonList(Restrictions.equal("id", devID));
            mapper.deleteTopoInfo(topoFilter);
            mapper.deleteTopoNe(list);
            mapper.deleteTopoLink(list);
        }
        LOGGER.warn("no vrf and dev info : {}", JsonUtil.toJson(noVrfPair));
        String result = "fail";
        for (int i = 0; i < allDev.size(); i++) {
            // The loop index becomes the path identifier, and getCrossdominTopo later groups
            // stored NEs and links by that path id.
            NodebTopoBuilder nodebTopoBuilder = new NodebTopoBuilder(devID, traceVO, allDev.get(i), i).invoke();
            TopoVo topoVo = nodebTopoBuilder.getTopoVo();
            List<TopoNetworkElement> nes = nodebTopoBuilder.getNes();
            List<TopoLink> topoLinks = nodebTopoBuilder.getTopoLinks();
            // Paths lacking NEs or links are skipped entirely. The topo info row is written only
            // when index 0 itself yields both, so if path 0 is skipped no info row is inserted.
            if (CollectionUtils.isEmpty(nes) || CollectionUtils.isEmpty(topoLinks)) {
                continue;
            }
            if (i == 0) {
                mapper.insertTopoInfo(Collections.singletonList(topoVo));
            }
            if (!CollectionUtils.isEmpty(nes)) {
                mapper.insertTopoNe(nes);
            }
            if (!CollectionUtils.isEmpty(topoLinks)) {
                mapper.insertTopoLink(topoLinks);
            }
            result = "success";
        }
        return result;
    }

    /**
     * Drops the last device of each path when its IP string equals nodebIp, so stored paths end at
     * the hop before the base station. A null IP becomes "null" and does not match.
     */
    private void removeEndNode(String nodebIp,List<List<Dev>> allDev) {
        if(CollectionUtils.isEmpty(allDev)) {
            return;
        }
        for(List<Dev> devs:allDev) {

            if(CollectionUtils.isEmpty(devs)) {
                continue;
            }
            Dev endDev = devs.get(devs.size() - 1);
            if(String.valueOf(endDev.getIp()).equals(nodebIp)) {
                devs.remove(devs.size() - 1);
            }
        }
        LOGGER.warn("allDev:{}", JsonUtil.toJson(allDev));
    }

    /**
     * Turns each vrf2Dev group into one or more paths appended to allDev. A group with exactly two
     * devices under a non-empty key gets computed paths between them within src's VPN. Any other
     * group is kept as one path and its entry is logged via noVrfPair. Requires MAX_PATH_COUNT in
     * the config to parse as an int, otherwise parseInt throws NumberFormatException.
     */
    private void fillIntraExactPath(String nodebIp,Map<String, List<Dev>> vrf2Dev, List<List<Dev>> allDev, List<String> noVrfPair) {
        CalcProcessVo calcProcessVo = new CalcProcessVo();
        calcProcessVo.setMaxPathCount(Integer.parseInt(NODEB_TOPO_CONFIG.get(MAX_PATH_COUNT)));
        LOGGER.warn("calcProcessVo is {}, vrf2Dev size is {}, allDev size is{} ", calcProcessVo.toString(), vrf2Dev.size() , allDev.size());
        boolean isTunnelOrIgplinkCalcWay = false;
        for (Map.Entry<String, List<Dev>> entry : vrf2Dev.entrySet()) {
            List<Dev> vrf2dev = entry.getValue();
            LOGGER.warn("vrf2dev value is {}, size is {}", vrf2dev.toString(), vrf2dev.size());
            int vrf2DevCount = 2;
            LOGGER.warn("check whether the condition is met： {}，{},entry key is {}.",2 == vrf2dev.size() , !"".equals(entry.getKey()), entry.getKey());
            if (2 == vrf2dev.size()  && !"".equals(entry.getKey())) {
                Dev src = vrf2dev.get(0);
                Dev dst = vrf2dev.get(1);
                LOGGER.warn("Begin compute path！");
                List<List<Dev>> singleDomainTopo = calcTactics.getCalcPath(src.getVpnId(), src.getUuid(), dst.getUuid(), calcProcessVo);
                // When no computed path exists, the direct pair src→dst stands in as a one-hop
                // path, so the group still contributes to allDev.
                if(CollectionUtils.isEmpty(singleDomainTopo)) {
                    singleDomainTopo = new LinkedList<>();
                    List<Dev> devs = new LinkedList<>();
                    devs.add(src);
                    devs.add(dst);
                    singleDomainTopo.add(devs);
                }else {
                    // Set as soon as any group gets computed paths, and this disables the
                    // hop-by-hop refinement below.
                    isTunnelOrIgplinkCalcWay = true;
                }
                NodeBTopoUtil.fillAllPaths(allDev, singleDomainTopo);
            }else{
                noVrfPair.add(JsonUtil.toJson(entry));
                List<List<Dev>> singleDomainTopo = new ArrayList<>();
                singleDomainTopo.add(vrf2dev);
                NodeBTopoUtil.fillAllPaths(allDev, singleDomainTopo);
            }
        }
        // End-node removal runs before refinement, so fillExactIpL2linkPath never expands the last
        // hop to the base station.
        removeEndNode(nodebIp,allDev);
        LOGGER.warn("fillIntraExactPath isTunnelOrIgplinkCalcWay {}",isTunnelOrIgplinkCalcWay);
        if(!isTunnelOrIgplinkCalcWay) {
            fillExactIpL2linkPath(allDev,calcProcessVo);
        }
    }

    /**
     * Refines a single raw path by computing paths between every pair of consecutive devices. When
     * allDev is empty or holds two or more paths, it only logs the size and leaves allDev
     * unchanged. For example, [A,B,C] becomes a seed path [A], then segments A→B and B→C are
     * handed in order to NodeBTopoUtil.fillAllPaths.
     */
    private void fillExactIpL2linkPath(List<List<Dev>> allDev,CalcProcessVo calcProcessVo) {
        LOGGER.warn("starting fillExactIpL2linkPath!");
        if(CollectionUtils.isEmpty(allDev) || allDev.size() >=2) {
            LOGGER.warn("fillExactIpL2linkPath input size {}",allDev.size());
        }else {
            // The raw path is copied before allDev is cleared, because allDev is refilled with the
            // refined segments.
            List<Dev> rawTracePath = new ArrayList<>(allDev.get(0));
            allDev.clear();
            Dev preDev = null;
            for(Dev curDev:rawTracePath) {
                if(!Objects.isNull(preDev)) {
                    List<List<Dev>> singleDomainTopo =  calcTactics.getCalcPath(preDev.getUuid(),  curDev.getUuid(), calcProcessVo);
                    // Same fallback as in fillIntraExactPath: with no computed path, the adjacent
                    // pair itself is used as the segment.
                    if(CollectionUtils.isEmpty(singleDomainTopo)) {
                        singleDomainTopo = new LinkedList<>();
                        List<Dev> devs = new LinkedList<>();
                        devs.add(preDev);
                        devs.add(curDev);
                        singleDomainTopo.add(devs);
                    }
                    NodeBTopoUtil.fillAllPaths(allDev, singleDomainTopo);
                }else {
                    List<List<Dev>> singleDomainTopo = new ArrayList<>();
                    List<Dev> path = new ArrayList<>();
                    path.add(curDev);
                    singleDomainTopo.add(path);

                    NodeBTopoUtil.fillAllPaths(allDev, singleDomainTopo);
                }
                preDev = curDev;
            }
            LOGGER.warn("found Ipl2link path {}",JsonUtil.toJson(allDev));
            LOGGER.warn("end fillExactIpL2linkPath!");
        }

    }


    /**
     * Reads back the rows written by synTopo for nodebId and returns them as JSON, one TopoVo per
     * stored path id. NEs in each path are sorted by ordinal, so hops come out in path order.
     */
    public String getCrossdominTopo(String nodebIp, String nodebId) throws ServiceException {
        NodebPressMapper mapper = myBatisDao.getMapper(NodebPressMapper.class);
        List<Criterion> list = Collections.singletonList(Restrictions.equal("topoid", nodebId));
        List<TopoLink> topoLink = mapper.getTopoLink(list);
        List<TopoNetworkElement> topoNe = mapper.getTopoNe(list);
        Map<Integer, List<TopoNetworkElement>> path2HopMap = new HashMap<>(1);
        Map<Integer, List<TopoLink>> path2LinkMap = new HashMap<>(1);
        if (!CollectionUtils.isEmpty(topoNe)) {
            path2HopMap.putAll(topoNe.stream().collect(Collectors.groupingBy(TopoNetworkElement::getPathId, Collectors.toList())));
            path2HopMap.forEach((key, value) -> value.sort(Comparator.comparing(TopoNetworkElement::getOrdinal)));
        }

        if (!CollectionUtils.isEmpty(topoLink)) {
            path2LinkMap.putAll(topoLink.stream().collect(Collectors.groupingBy(TopoLink::getPathId, Collectors.toList())));
        }
        // Keys are "<twamp test exists>_<topology rows exist>". For example, tests present but no
        // stored rows gives "1_0"→1, and both present gives "1_1"→0.
        Map<String, Integer> statusMap = new HashMap<>(1);
        statusMap.put("1_0", 1);
        statusMap.put("0_0", 2);
        statusMap.put("0_1", 3);
        statusMap.put("1_1", 0);
        List<PathParamVo> nodebPathVos = getPathVosByNodeb(nodebIp);
        // A fresh REST lookup of tests by nodebIp decides the first half of the status key.
        boolean twampExistFlag = !CollectionUtils.isEmpty(nodebPathVos);

        List<Criterion> list1 = Collections.singletonList(Restrictions.equal("id", nodebId));
        List<Map<String, Object>> topoInfo = mapper.getTopoInfo(list1);
        ParamToGetTopoVo paramToGetTopoVo = ParamToGetTopoVo.builder().nodebId(nodebId).topoInfo(topoInfo).topoLink(topoLink).topoNe(topoNe)
            .path2HopMap(path2HopMap).path2LinkMap(path2LinkMap).statusMap(statusMap).twampExistFlag(twampExistFlag ? 1 : 0).build();
        List<TopoVo> topoVos = getTopoVos(paramToGetTopoVo);
        // When no NEs are stored there are no path groups, so a single placeholder VO carries
        // status 1 or 2 depending only on whether tests exist.
        if (CollectionUtils.isEmpty(topoVos)) {
            TopoVo topoVo = new TopoVo();
            topoVo.setStatus(statusMap.get(twampExistFlag ? "1_0" : "0_0"));
            topoVos.add(topoVo);
        }
        return JsonUtil.toJson(topoVos);
    }

    /**
     * Builds one TopoVo per path id in path2HopMap. Id, sync flag and time come from the first
     * topo info row, which is shared by all paths. Links are looked up by the same path id and are
     * null when that path has none.
     */
    private List<TopoVo> getTopoVos(ParamToGetTopoVo paramToGetTopoVo) throws ServiceException {
        List<TopoVo> topoVos = new ArrayList<>(1);
        for (Map.Entry<Integer, List<TopoNetworkElement>> entry : paramToGetTopoVo.getPath2HopMap().entrySet()) {
            TopoVo topoVo = new TopoVo();
            List<Map<String, Object>> topoInfo = paramToGetTopoVo.getTopoInfo();
            if (!CollectionUtils.isEmpty(topoInfo)) {
                Map<String, Object> firstTopoInfo = topoInfo.get(0);
                topoVo.setId(String.valueOf(firstTopoInfo.get("ID")));
                topoVo.setSyned(Boolean.parseBoolean(String.valueOf(firstTopoInfo.get("ISSYNED"))));
                // SYNTIME is parsed only when its string form is all digits; a missing value
                // becomes "null", fails the check, and leaves time unset.
                if (StringUtils.isNumeric(String.valueOf(firstTopoInfo.get("SYNTIME")))) {
                    topoVo.setTime(Long.parseLong(String.valueOf(firstTopoInfo.get("SYNTIME"))));
                }

            }
            topoVo.setDevs(entry.getValue());
            topoVo.setLinks(paramToGetTopoVo.getPath2LinkMap().get(entry.getKey()));
            if (!CollectionUtils.isEmpty(entry.getValue())) {
                List<String> allPortUuids = new ArrayList<>(1);
                entry.getValue().forEach(ne -> {
                    // Both in and out port ids of every hop are collected, so trunk membership
                    // covers ports on either side of each device.
                    allPortUuids.add(ne.getInPortId());
                    allPortUuids.add(ne.getOutPortId());
                });
                Map<String, Object> extendInfo = new HashMap<>(1);
                extendInfo.put("trunk2PpMap", queryTrunk2PpPort(allPortUuids));
                topoVo.setExtendInfos(extendInfo);
            }
            // Checks link and NE presence across the whole topology, not per path, so every path
            // VO gets the same status.
            boolean topoExistFlag = !CollectionUtils.isEmpty(paramToGetTopoVo.getTopoLink()) && !CollectionUtils
                .isEmpty(paramToGetTopoVo.getTopoNe());
            topoVo.setStatus(paramToGetTopoVo.getStatusMap().get(paramToGetTopoVo.getTwampExistFlag() + "_" + (topoExistFlag ? 1 : 0)));
            // Evaluated again for each path with the same nodebId, so every VO gets the same
            // value.
            topoVo.setDirectAtn(isDirectConnAtn(paramToGetTopoVo.getNodebId()));
            topoVos.add(topoVo);
        }
        return topoVos;
    }

    /**
     * Maps each trunk port uuid to its member port uuids, with the trunk uuid itself appended at
     * the end of its list. Ids are converted to common uuids for the member query, then converted
     * back. Returns an empty map when no input uuid converts.
     */
    private Map<String, List<String>> queryTrunk2PpPort(List<String> uuids) throws ServiceException {
        Map<String, List<String>> trunk2PpMap = new HashMap<>(1);

        Map<String, String> uuid2CommonUuid = UnifiedInvUtils.convertUuid2CommonUuid(uuids);
        LOGGER.warn("uuid convert to common uuid:{}", JsonUtil.toJson(uuid2CommonUuid));
        if (MapUtils.isEmpty(uuid2CommonUuid)) {
            return trunk2PpMap;
        }
        Map<String, List<String>> trunk2PpCommonUuids = UnifiedInvUtils.queryPpCommonUuidByTrunk(
            new ArrayList<>(uuid2CommonUuid.values()));
        List<String> allCommonUuids = new ArrayList<>(1);
        // Trunk keys and their member ids are gathered together so one reverse conversion covers
        // both.
        trunk2PpCommonUuids.forEach((key, value) -> {
            allCommonUuids.addAll(value);
            allCommonUuids.add(key);
        });
        Map<String, String> commonUuid2Uuid = UnifiedInvUtils.convertCommonUuid2Uuid(allCommonUuids);
        trunk2PpCommonUuids.forEach((key, value) -> {
            String trunkUuid = commonUuid2Uuid.get(key);
            trunk2PpMap.put(trunkUuid, value.stream().map(commonUuid2Uuid::get).collect(Collectors.toList()));
            trunk2PpMap.get(trunkUuid).add(trunkUuid);
        });
        return trunk2PpMap;
    }

    /**
     * Collects devices linked directly to the base station by IGP or discrete links, with the base
     * station at either end. Returns true only when the first NE returned from inventory has a
     * product name whose device type is "IP"; other NEs are not checked.
     */
    private boolean isDirectConnAtn(String nodebUuid) {

        List<String> directDevUuids = new ArrayList<>(1);
        directDevUuids.addAll(getZEndDevUuids("aEndDeviceID", "zEndDeviceID", nodebUuid));
        directDevUuids.addAll(getZEndDevUuids("zEndDeviceID", "aEndDeviceID", nodebUuid));


        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put("uuid", directDevUuids);

        StringJoiner joiner = new StringJoiner(",");
        String atrr = joiner.add("showName").add("uuid").add("productName").toString();
        List<Map<String, Object>> neList = CommonInvUtils.getGPInv("NE", atrr, queryParam);
        LOGGER.warn("nodeb {} connnected ne uuids {}", nodebUuid, JsonUtil.toJson(neList));

        if (!CollectionUtils.isEmpty(neList)) {
            return "IP".equals(DeviceTypeEnum.getDeviceType(Objects.toString(neList.get(0).get("productName"))));
        }
        return false;
    }

    /**
     * Finds links whose aEndPro attribute equals nodebUuid and returns their zEndPro values.
     * Results are deduplicated within each link type but not across types, and a missing end
     * becomes an empty string.
     */
    private List<String> getZEndDevUuids(String aEndPro, String zEndPro, String nodebUuid) {
        StringJoiner joiner = new StringJoiner(",");
        String atrr = joiner.add("showName").add("uuid").add("aEndDeviceID").add("zEndDeviceID").toString();

        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put(aEndPro, nodebUuid);
        List<Map<String, Object>> igplinks = CommonInvUtils.getGPInv("IGPLink", atrr, queryParam);
        List<Map<String, Object>> discreteLinks = CommonInvUtils.getGPInv("DiscreteLink", atrr, queryParam);
        List<String> directDevUuids = new ArrayList<>(1);
        if (!CollectionUtils.isEmpty(igplinks)) {
            directDevUuids.addAll(igplinks.stream().map(elem -> Objects.toString(elem.get(zEndPro), "")).collect(Collectors.toSet()));
        }
        if (!CollectionUtils.isEmpty(discreteLinks)) {
            directDevUuids.addAll(discreteLinks.stream().map(elem -> Objects.toString(elem.get(zEndPro), "")).collect(Collectors.toSet()));
        }
        return directDevUuids;
    }

    /**
     * Queries tests whose target device id is the given value; synTopo and getCrossdominTopo pass
     * the base station IP here. A null result from a failed query is treated like no tests, giving
     * an empty list.
     */
    private List<PathParamVo> getPathVosByNodeb(String nodebid) {
        List<PathParamVo> nodebPathVos = new ArrayList<>(1);
        List<?> tests = getTest(nodebid);
        if (CollectionUtils.isEmpty(tests)) {
            LOGGER.error("there is no test for the nodeb {}", nodebid);
            return nodebPathVos;
        }
        NodeBTopoUtil.fillParamVoList(nodebPathVos, tests);
        return nodebPathVos;
    }

    /**
     * Queries tests by source, target and optional address, then keeps only those accepted by
     * NodeBTopoUtil.filtered. With withSrcIf it also requires an exact source interface name
     * match, so srcDeviceIFName must then be non-null.
     */
    public List<PathParamVo> getPathVosByNodeb(String srcDeviceId, String targetDeviceId, String srcDeviceIFName, String targetAddress, boolean withSrcIf) {
        List<PathParamVo> nodebPathVos = new ArrayList<>(1);
        List<?> tests = getTest(srcDeviceId,targetDeviceId,srcDeviceIFName,targetAddress,withSrcIf);
        if (CollectionUtils.isEmpty(tests)) {
            LOGGER.error("there is no test for the srcDeviceId {}  targetDeviceId {}  srcDeviceIFName {}  targetAddress {}", srcDeviceId,targetDeviceId,srcDeviceIFName,targetAddress);
            return nodebPathVos;
        }
        NodeBTopoUtil.fillParamVoList(nodebPathVos, tests);
        nodebPathVos = nodebPathVos.stream().filter(pathParamVo -> NodeBTopoUtil.filtered(pathParamVo, srcDeviceId, targetDeviceId, targetAddress))
            .collect(Collectors.toList());
        return withSrcIf ? nodebPathVos.stream().filter(pathParamVo->Objects.nonNull(pathParamVo) && srcDeviceIFName.equals(pathParamVo.getSrcDeviceIFName())).collect(Collectors.toList()) : nodebPathVos;
    }
    /**
     * Returns null when the REST call throws ServiceException; both callers check with
     * CollectionUtils.isEmpty, which also treats null as empty.
     */
    private List<?> getTest(String srcDeviceId, String targetDeviceId, String srcDeviceIFName, String targetAddress,boolean withSrcIf) {
        try {
            Page page = new Page();
            page.setCurPageIndex(0);
            page.setRecNumPerPage(REC_NUM_PER_PAGE);
            Map<String, String> qryParaMap = new HashMap<>(1);
            qryParaMap.put("srcDeviceId", srcDeviceId);
            qryParaMap.put("targetDeviceId", targetDeviceId);
            // Interface name and target address join the query only when requested or non-empty.
            // Both device ids are always sent, even when null.
            if (withSrcIf) {
                qryParaMap.put("srcDeviceIFName", srcDeviceIFName);
            }if(StringUtils.isNotEmpty(targetAddress)){
                qryParaMap.put("targetAddress", targetAddress);
            }
            page.setQryParaMap(qryParaMap);
            Map<String, Object> param = new HashMap<>(0);
            param.put("page", page);

            Page resultPage = RestSender.get(TESTMGR_TESTS_URL + TWAMP, param, Page.class);
            return resultPage.getCurPageViewList();
        } catch (ServiceException e) {
            LOGGER.error("getTest error");
            return null;
        }
    }

    /**
     * 获取性能的测试任务
     *
     * @param nodebUuid  nodeb uuid
     * @return tests
     */
    private List<?> getTest(String nodebUuid) {
        // Same paged TWAMP query as the overload above, filtered only on targetDeviceId; it also
        // returns null on failure.
        try {
            Page page = new Page();
            page.setCurPageIndex(0);
            page.setRecNumPerPage(REC_NUM_PER_PAGE);
            Map<String, String> qryParaMap = new HashMap<>(1);
            qryParaMap.put("targetDeviceId", nodebUuid);
            page.setQryParaMap(qryParaMap);
            Map<String, Object> param = new HashMap<>(0);
            param.put("page", page);

            Page resultPage = RestSender.get(TESTMGR_TESTS_URL + TWAMP, param, Page.class);
            return resultPage.getCurPageViewList();
        } catch (ServiceException e) {
            LOGGER.error("getTest error", e);
            return null;
        }
    }


    /**
     * Runs the named history query with the caller's parameters, parses the raw result string
     * through GPUtils, and returns a JSON object keyed by resource instance id.
     */
    public String portIndicator(Map<String, Object> param) {
        String repressIpInfStr = historyDataDao.query("queryRepressIpInterfaceData",param);
        List<Map<String, Object>> repressIpInfData = GPUtils.handleResult(repressIpInfStr);
        LOGGER.info("queryResult from GP is {}", JsonUtil.toJson(repressIpInfData));
        Map<Object,Object> result = calculateResult(repressIpInfData);
        return JsonUtil.toJson(result);
    }

    /**
     * Keeps the "10138" value from the first row seen for each res_ins_id and ignores later rows
     * with the same id. For example, rows (r1,5), (r1,7), (r2,3) give {r1:5, r2:3}. A missing id
     * becomes the key "null", and queryResult must be non-null.
     */
    private Map<Object, Object> calculateResult(List<Map<String, Object>> queryResult) {
        Map<Object, Object> result = new HashMap<>();
        for (Map<String, Object> row : queryResult) {
            String key = String.valueOf(row.get("res_ins_id"));
            if (!result.containsKey(key)) {
                result.put(key, row.get("10138"));
            }
        }
        return result;
    }
}
