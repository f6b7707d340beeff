/*
 * Copies test definitions into an external inventory store as generic resource maps and keeps the
 * derived monitoring fields on IGP link and L3VPN service records up to date. create, modify and
 * delete take lists of tests and work through them in batches. Each batch is turned into maps by
 * the convert helpers and written through SqmInvUtils or CommonInvUtils. The link and VPN fields
 * are then recomputed from TwampMapper queries, and the test type name is handed to
 * InventorySynchronizer. synInv runs synFun on a single-thread executor, which creates inventory
 * entries for database tests that have none. synFrequency fills in the period on records that lack
 * it, and ini recomputes the link and VPN fields for every id the mapper returns.
 */
package com.syberel.srv.network.integrate;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;
import com.huawei.nce.analyzer.util.AnlyMapUtils;
import com.huawei.nce.analyzer.util.AnlyStringUtils;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.network.test.IPNetWorkTest;
import com.huawei.sqm.network.test.IcmpJitterTest;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.network.test.TwampTestExt;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfInventoryResponse;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;
import com.huawei.sqm.probe.mgmt.ExternalProbe;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SQMCastUtils;
import com.huawei.sqm.util.SqmInvUtils;
import com.syberel.srv.network.testmgr.dao.TestMapper;
import com.syberel.srv.network.testmgr.dao.TwampMapper;
import com.syberel.srv.network.testmgr.factory.TestMgrFactory;
import com.syberel.srv.network.testmgr.mgr.SdnIpLinkMgr;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.sdk.idgen.IDGenUtil;
import com.utraffic.cbb.sdk.idgen.IDGenerate;
import com.utraffic.mbbcbb.common.utils.SceneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 功能描述: 提供库存接口
 */
public class InventoryAdaptor {
    /**
     * Batch size for create, modify and the frequency backfill; each slice becomes one inventory
     * call, so 2500 tests are sent as slices 0-999, 1000-1999 and 2000-2499.
     */
    private static final int BATCH_SIZE = 1000;

    /**
     * Mode value passed unchanged to CommonInvUtils.updateGpInv for the IGPLink, L3VPNService and
     * VPNVC updates.
     */
    private static final int DATA_MODE = 3;

    /**
     * Batch size of 5000 ids that synFun uses when loading missing tests from the database; create
     * then splits each of these batches again into slices of BATCH_SIZE.
     */
    private static final int ID_BATCH_SIZE = BATCH_SIZE * 5;

    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryAdaptor.class);

    /**
     * Resource type used to look up VPNVC record uuids; createVPNVC and delete use the same text
     * as a literal, so all three must change together.
     */
    private static final String VPNVC_RES_TYPE = "VPNVC";
    /**
     * Key holding the test id on inventory records; modify, synFrequency and the VPNVC update
     * match records by it.
     */
    private static final String DSRC_RES_ID = "dsrcResID";
    /**
     * Key under which the inventory record identifier is written or read in every update map built
     * here.
     */
    private static final String UUID = "uuid";

    // 用于异步同步清单数据
    private final ScheduledExecutorService timer = SQMExecutors.newScheduledThreadPool(1, "InventoryAdaptor");

    /**
     * Resolves the test class and extension class for a test type in synFun and synFrequency.
     */
    @Autowired
    private TestMgrFactory testMgrFactory;

    /**
     * Loads tests and their extensions by id during synchronisation.
     */
    @Autowired
    private GenericDao dao;

    /**
     * Source of the TwampMapper and TestMapper queries behind counts, DSCP lists and id lists.
     */
    @Autowired
    private MyBatisDao myBatisDao;

    /**
     * Used by delete to stop the link registrations of the removed tests.
     */
    @Autowired
    private SdnIpLinkMgr sdnIpLinkMgr;

    /**
     * Proxy through which queryUUIDByTestId looks up the inventory uuid of an external probe.
     */
    @Autowired
    @Qualifier("inventoryDataDao")
    private ProxyDao invDao;

    /**
     * Receives the test type name after each create, modify, delete and sync so the inventory side
     * is refreshed.
     */
    @Autowired
    private InventorySynchronizer invSync;

    /**
     * Recomputes twampDscps for every link id that has TWAMP tests and twampTestCount for every
     * L3VPN id the mapper lists, so the inventory matches the current tables.
     */
    public void ini() {
        // 刷新IgpLink的dscp列表
        TwampMapper twampMapper = myBatisDao.getMapper(TwampMapper.class);
        // distinct avoids writing the same link twice; a row without linkServiceID becomes the id
        // "null" through String.valueOf.
        List<String> igpLinkIds = twampMapper.getAllIgpLinkTests().stream()
                .map(record -> String.valueOf(record.get("linkServiceID")))
                .distinct().collect(Collectors.toList());
        updateIgpLinkDscps(twampMapper, igpLinkIds);

        // 设置L3vpn测试计数
        List<String> l3vpnIds = twampMapper.getAllL3VPNIds().stream()
                .map(record -> String.valueOf(record.get("l3VpnServiceID")))
                .distinct().collect(Collectors.toList());
        // Runs after the DSCP refresh; the two updates touch different resource types and do not
        // depend on each other.
        updateL3vpnTestCount(twampMapper, l3vpnIds);

        LOGGER.warn("Succeeded in updating monitoring fields.");
    }

    /**
     * For each slice, first adds the VPNVC records built by convertVPN, then looks up the uuids of
     * those same records through convertVPNIDs and updates them with the related ids. The lookup
     * matches on dsrcResID, which is the test id written in the first step, so the add has to come
     * first.
     */
    private void createVPNVC(EnumTestType testType, List<Test> tests) {
        for (int i = 0; i < tests.size(); i += BATCH_SIZE) {
            List<Map<String, Object>> list = new ArrayList<>(BATCH_SIZE);
            for (Test t : tests.subList(i, Math.min(tests.size(), i + BATCH_SIZE))) {
                list.add(convertVPN(t));
            }
            SqmInvUtils.addGpInvForSQM(1, "VPNVC", list);

            List<Map<String, Object>> listIDs = new ArrayList<>(BATCH_SIZE);
            for (Test t : tests.subList(i, Math.min(tests.size(), i + BATCH_SIZE))) {
                Map<String, Object> ids = convertVPNIDs(testType, t);
                // convertVPNIDs returns an empty map when either uuid lookup throws, because both
                // lookups run before any key is put; tests whose lookup failed are left out of the
                // update.
                if (ids.containsKey(UUID)) {
                    listIDs.add(ids);
                }
            }
            if (!listIDs.isEmpty()) {
                CommonInvUtils.updateGpInv(DATA_MODE, "VPNVC", listIDs);
            }
        }
    }

    /**
     * Adds a batch of tests to the inventory. TWAMP batches also get the NE type filled in, link
     * registrations and a DSCP refresh. After all slices, doCreate updates the L3VPN count and
     * VPNVC records, and the type is submitted for sync once.
     */
    public void create(EnumTestType testType, List<Test> tests) {
        for (int i = 0; i < tests.size(); i += BATCH_SIZE) {
            List<Map<String, Object>> list = new ArrayList<>(BATCH_SIZE);
            for (Test t : tests.subList(i, Math.min(tests.size(), i + BATCH_SIZE))) {
                list.add(convert(t));
            }
            LOGGER.info("list is {}", list);
            // TWAMP records go under the resource name "TwampTest"; every other type uses its own
            // enum name.
            String testTypeStr = testType == EnumTestType.TWAMP ? "TwampTest" : testType.getName();
            // True only when the type is TWAMP and its enum name is the text "TwampTest" itself;
            // otherwise the NE type, link registration and DSCP refresh are all skipped.
            if (testType == EnumTestType.TWAMP && EnumTestType.TWAMP.getName().equals(testTypeStr)) {
                // 加上源宿设备的NE类型
                NeInvUtil.fillSrcDstNeType(list, tests.subList(i, Math.min(tests.size(), i + BATCH_SIZE)));
            }
            SqmInvUtils.addGpInvForSQM(1, 1, testTypeStr, list);
            if (testType == EnumTestType.TWAMP && EnumTestType.TWAMP.getName().equals(testTypeStr)) {
                // Only the first test of the slice decides whether links are registered for the
                // whole slice; the cast assumes every test in a TWAMP slice is a TwampTest.
                String linkServiceId = ((TwampTest) tests.get(i)).getLinkServiceID();
                // Link ids are taken from the converted maps, so a test without a link adds the id
                // "null" to the DSCP refresh.
                List<String> igpLinkIds = list.stream().map(record -> String.valueOf(record.get("linkServiceID")))
                        .distinct()
                        .collect(Collectors.toList());

                if (Objects.nonNull(linkServiceId)) {
                    List<Map<String, Object>> addSdnIpLinks = new ArrayList<>(BATCH_SIZE);
                    for (Test t : tests.subList(i, Math.min(tests.size(), i + BATCH_SIZE))) {
                        addSdnIpLinks.add(convertSdnIpLinks(t));
                    }
                    // Passes the new links as additions and an empty list as removals.
                    SdnIpLinkMgr.updateSdnIpLinks(addSdnIpLinks, Collections.emptyList());
                }
                // 更新IgpLink的dscp列表
                TwampMapper twampMapper = myBatisDao.getMapper(TwampMapper.class);
                updateIgpLinkDscps(twampMapper, igpLinkIds);
            }
        }
        // 更新L3vpn测试计数并创建vpnvc信息
        doCreate(testType, tests);

        invSync.submit(testType.getName());
    }

    /**
     * Does nothing unless the type is TWAMP and the first test has an extension. If that extension
     * names an L3VPN service, the method writes that service's twampTestCount flag and then
     * creates VPNVC records for every test in the list.
     */
    private void doCreate(EnumTestType testType, List<Test> tests) {
        if (tests.isEmpty() || testType != EnumTestType.TWAMP) {
            return;
        }

        Test test = tests.get(0);
        if (test == null || test.getTestExt() == null) {
            return;
        }
        // The cast requires TWAMP tests to carry a TwampTestExt.
        TwampTestExt testExt = (TwampTestExt) test.getTestExt();
        String vpnName = testExt.getL3VpnServiceName();

        List<Map<String, Object>> l3vpns = Lists.newArrayListWithCapacity(BATCH_SIZE);
        // Only the first test's service is counted; the other tests' services are not refreshed
        // here.
        if (!StringUtils.isEmpty(vpnName)) {
            String l3VpnServiceId = testExt.getL3VpnServiceID();
            l3vpns.add(ImmutableMap.<String, Object>builder()
                .put("twampTestCount", genL3vpnTwampCount(l3VpnServiceId))
                .put(UUID, l3VpnServiceId).build());
            LOGGER.warn("Build twamp test count success: {}", l3vpns.toString());
            CommonInvUtils.updateGpInv(DATA_MODE, "L3VPNService", l3vpns);

            // vpnvc update
            createVPNVC(testType, tests);
        }
    }

    /**
     * Builds a map from service id to "1" or "0" using the per-service test counts, then returns
     * the flag for the given id. For example, rows A=3 and B=0 give A "1", B "0", and an absent C
     * also "0". Collectors.toMap throws if the query returns one id twice.
     */
    private String genL3vpnTwampCount(String l3VpnServiceId) {
        TwampMapper twampMapper = myBatisDao.getMapper(TwampMapper.class);
        List<Map<String, Object>> l3vpnTestCountGroupById = twampMapper.getL3vpnTestCountGroupById();
        Map<String, String> serviceId2TestCountMap = l3vpnTestCountGroupById.stream()
            .collect(Collectors.toMap(record -> String.valueOf(record.get("l3VpnServiceID")),
                record -> Integer.parseInt(String.valueOf(record.get("testCount"))) == 0 ? "0" : "1"));

        String orDefault = serviceId2TestCountMap.getOrDefault(l3VpnServiceId, "0");
        LOGGER.warn("Modified infomation of L3vpn test is exist or not {}", orDefault);
        return orDefault;
    }

    /**
     * Writes changed display and TWAMP fields for existing records, one slice at a time. Each map
     * is matched by commonuuid and dsrcResID, and the update is sent under testType.getName(). The
     * link or L3VPN ids collected in the slice then get their count and DSCP fields refreshed.
     */
    public void modify(EnumTestType testType, List<Test> tests) {
        for (int i = 0; i < tests.size(); i += BATCH_SIZE) {
            List<Map<String, Object>> invs = new ArrayList<>(BATCH_SIZE);
            List<String> idSet = Lists.newArrayList();
            for (Test t : tests.subList(i, Math.min(tests.size(), i + BATCH_SIZE))) {
                Map<String, Object> m = new HashMap<>(1);
                String showName = t.getNickName();
                // Without a nickname the display name is source and target joined by "--", for
                // example "R1--R2".
                if (StringUtils.isBlank(showName)) {
                    showName = t.getSrcDeviceName() + "--" + t.getTargetName();
                }
                fillCommuuid(m, t.getId());
                m.put("showName", showName);
                if (testType == EnumTestType.TWAMP) {
                    m.put("nickName", t.getNickName());
                }
                m.put(DSRC_RES_ID, t.getId());
                if (t instanceof TwampTest) {
                    TwampTestExt tmpExt = ((TwampTest) t).getTestExt();
                    if (tmpExt != null) {
                        String linkServiceId = ((TwampTest) t).getLinkServiceID();
                        // The link id is preferred and the L3VPN id is the fallback; if both are
                        // absent, null is collected, and updateL3vpnTestCount writes it as "".
                        String testUuid = AnlyStringUtils.isNotEmpty(linkServiceId) ? linkServiceId
                            : tmpExt.getL3VpnServiceID();
                        idSet.add(testUuid);
                        m.put("DSCP", tmpExt.getDsField());
                        m.put("sessionId", tmpExt.getSessionId());
                        m.put("linkServiceID", linkServiceId);
                        // ordinal() depends on the enum declaration order, so reordering the
                        // constants changes the stored values.
                        m.put("dataAcquisitionProtocol", ((TwampTest) t).getDataAcquisitionProtocol().ordinal());
                        m.put("telemetryStatus", ((TwampTest) t).getTelemetryStatus());
                    }
                }
                invs.add(m);
            }
            LOGGER.warn("Modify data are: Link id list is {}", idSet);
            CommonInvUtils.updateGpInv(testType.getName(), invs);
            // Refreshes per slice, right after that slice's update.
            updateInvIsMonitorFields(idSet);
        }
        invSync.submit(testType.getName());
    }

    /**
     * Removes the tests' records from both their type resource and VPNVC by the same test ids. It
     * then recomputes counts and DSCP lists for the affected links or VPNs from the current mapper
     * rows, stops the link registrations and submits the type for sync.
     */
    public void delete(EnumTestType testType, List<? extends Test> testList) {
        List<String> strIds = new ArrayList<>(testList.size());
        List<String> testUuids = Lists.newArrayList();
        for (Test t : testList) {
            strIds.add(String.valueOf(t.getId()));
            String uuid = getTwampTestUuid(t);
            if (AnlyStringUtils.isNotEmpty(uuid)) {
                testUuids.add(uuid);
            }
        }
        LOGGER.warn("Deleted ids are {}", strIds);
        String testTypeStr = testType == EnumTestType.TWAMP ? "TwampTest" : testType.getName();
        SqmInvUtils.deleteGpInvForSQM(testTypeStr, strIds);
        // Deletion from VPNVC is requested for every test id, whatever the test type.
        SqmInvUtils.deleteGpInvForSQM("VPNVC", strIds);
        // 刷新测试计数和dscp列表
        updateInvIsMonitorFields(testUuids);

        // 停sdn注册表侧的注册
        sdnIpLinkMgr.stopSdnIpLink(testList);
        invSync.submit(testType.getName());
    }

    /**
     * Returns the link id, or else the L3VPN id, for a TwampTest; any other test, or one with
     * neither id, yields "".
     */
    private String getTwampTestUuid(Test t) {
        if (t instanceof TwampTest) {
            String linkServiceId = ((TwampTest) t).getLinkServiceID();
            if (AnlyStringUtils.isNotEmpty(linkServiceId)) {
                return linkServiceId;
            }
            if (t.getTestExt() instanceof TwampTestExt) {
                String l3VpnServiceId = ((TwampTestExt) t.getTestExt()).getL3VpnServiceID();
                return AnlyStringUtils.isNotEmpty(l3VpnServiceId) ? l3VpnServiceId : "";
            }
        }
        return "";
    }

    /**
     * The same ids go to both updates. A link id therefore also produces an L3VPNService entry
     * with count 0, and an L3VPN id produces an IGPLink entry with an empty DSCP map, unless
     * matching tests exist.
     */
    private void updateInvIsMonitorFields(List<String> testUuids) {
        if (CollectionUtil.isEmpty(testUuids)) {
            return;
        }
        // 根据测试唯一标识更新twampTestCount和dscps的值
        TwampMapper twampMapper = myBatisDao.getMapper(TwampMapper.class);
        updateL3vpnTestCount(twampMapper, testUuids);
        updateIgpLinkDscps(twampMapper, testUuids);
    }

    /**
     * Loads all tests that have a link, groups them by link id and writes one twampDscps JSON per
     * requested id. Ids with no tests get {"no":{}}.
     */
    private void updateIgpLinkDscps(TwampMapper twampMapper, List<String> linkIds) {
        if (AnlyCollectionUtils.isEmpty(linkIds)) {
            LOGGER.warn("Link ids are empty! Do not need to handle refresh!");
            return;
        }
        Map<String,
            List<Map<String, Object>>> linkTestGroupByLinkId = twampMapper.getTestsByTestType("linkServiceID").stream()
            .collect(Collectors.groupingBy(record -> String.valueOf(record.get("linkServiceID"))));

        List<Map<String, Object>> updateDataForIgpLink = Lists.newArrayListWithCapacity(linkIds.size());
        linkIds.forEach(linkServiceId -> {
            List<Map<String, Object>> keyValues = linkTestGroupByLinkId.getOrDefault(linkServiceId, Lists
                .newArrayList());
            updateDataForIgpLink.add(ImmutableMap.<String, Object>builder().put(UUID, linkServiceId)
                .put("twampDscps", genTwampDscpValue(keyValues)).build());
        });
        LOGGER.info("begin to refresh {}", updateDataForIgpLink);
        CommonInvUtils.updateGpInv(DATA_MODE, "IGPLink", updateDataForIgpLink);
    }

    /**
     * twampTestCount is a 0/1 presence flag, not a number; for ids [A, B] with tests only on A,
     * the update is A=1 and B=0.
     */
    private void updateL3vpnTestCount(TwampMapper twampMapper, List<String> l3vpnServiceIds) {
        if (AnlyCollectionUtils.isEmpty(l3vpnServiceIds)) {
            LOGGER.warn("L3vpn tests ids are empty! Do not need to handle refresh!");
            return;
        }
        List<Map<String, Object>> tests = twampMapper.getTestsByTestType("l3VpnServiceID");
        Map<String, List<Map<String, Object>>> testMapGroupByL3vpnServiceId = Maps.newHashMap();
        if (!AnlyCollectionUtils.isEmpty(tests)) {
            testMapGroupByL3vpnServiceId.putAll(tests.stream()
                .collect(Collectors.groupingBy(test -> String.valueOf(test.get("l3VpnServiceID")))));
        }
        List<Map<String, Object>> updateInvL3vpnData = l3vpnServiceIds.stream().map(uuid -> {
            int count = !testMapGroupByL3vpnServiceId.containsKey(uuid) ? 0 : 1;
            // A null or empty id is written as "" because Guava's ImmutableMap rejects null
            // values.
            return (Map<String, Object>) ImmutableMap.<String, Object>builder().put(UUID, StringUtils.isEmpty(uuid)
                ? "" : uuid)
                .put("twampTestCount", count)
                .build();
        }).collect(Collectors.toList());
        LOGGER.info("Begin to refresh! {}", updateInvL3vpnData);
        CommonInvUtils.updateGpInv(DATA_MODE, "L3VPNService", updateInvL3vpnData);
    }

    /**
     * Groups the link's tests by dsField and counts each value; for dsField values 10, 10 and 46
     * the result is {"yes":{"10":2,"46":1}}. A missing dsField is counted under the key "null".
     */
    private String genTwampDscpValue(List<Map<String, Object>> currentIgpLinkTest) {
        String no = "no";
        if (AnlyCollectionUtils.isEmpty(currentIgpLinkTest)) {
            // With no tests the result is the "no" flag with an empty map.
            return JSONObject.toJSONString(ImmutableMap.builder().put(no, Maps.newHashMap()).build());
        }
        Map<String, List<Map<String, Object>>> dscpVal2IgpLinkTestMap = currentIgpLinkTest.stream()
            .collect(Collectors.groupingBy(igpLinkTest -> String.valueOf(igpLinkTest.get("dsField"))));
        Map<String, Integer> dscp2CountMap = dscpVal2IgpLinkTestMap.entrySet().stream()
            .filter(igpLinkTestEntry -> igpLinkTestEntry.getValue().size() != 0)
            .collect(Collectors.toMap(Map.Entry::getKey, igpLinkTestEntry -> igpLinkTestEntry.getValue().size()));

        String yes = "yes";
        String monitorFlag = AnlyMapUtils.isEmpty(dscp2CountMap) ? no : yes;
        Map<String, Integer> dscpValueMap = AnlyMapUtils.isEmpty(dscp2CountMap) ? Maps.newHashMap() : dscp2CountMap;
        ImmutableMap<String, Map<String, Integer>> dscpFieldValueMap = ImmutableMap
            .<String, Map<String, Integer>>builder()
            .put(monitorFlag, dscpValueMap).build();
        String dscps = JSONObject.toJSONString(dscpFieldValueMap, false);
        LOGGER.info("Modified infomation of dscps as {}", dscps);
        return dscps;
    }

    /**
     * Builds the link registration entry from the link id and the source and target addresses; the
     * cast requires a TwampTest.
     */
    private Map<String, Object> convertSdnIpLinks(Test test) {
        Map<String, Object> map = new HashMap<>();
        TwampTest twamptest = (TwampTest) test;
        map.put(UUID, twamptest.getLinkServiceID());
        map.put("aEndDevIp", twamptest.getSourceAddress());
        map.put("zEndDevIp", twamptest.getTargetAddress());
        return map;
    }

    /**
     * Sends the named query with the resource type and a single filter. It returns the uuid of the
     * first non-empty data entry, in the response map's iteration order. It returns null for an
     * empty response, a non-zero error code or empty data.
     */
    private String queryUUIDByTestId(String type, String key, Object val) {
        Map<String, Object> params = new HashMap<>();
        params.put("resSpecName", type);
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put(key, val);
        params.put("filterMap", filterMap);
        String respJson = invDao.query("queryUUIDByTestId", params);
        if (StringUtils.isEmpty(respJson)) {
            return null;
        }
        PerfInventoryResponse invResp = JsonUtil.fromJson(respJson, PerfInventoryResponse.class);
        if (invResp.getErrorCode() == 0) {
            Map<String, Map<String, String>> data = invResp.getData();
            if (MapUtils.isEmpty(data)) {
                return null;
            }
            for (Map.Entry<String, Map<String, String>> entry : data.entrySet()) {
                Map<String, String> value = entry.getValue();
                if (!value.isEmpty()) {
                    return value.get(UUID);
                }
            }
        }
        return null;
    }

    /**
     * Builds a VPNVC record keyed by the test id; the casts mean only TWAMP tests that have an
     * extension can be passed.
     */
    private Map<String, Object> convertVPN(Test test) {
        Map<String, Object> map = new HashMap<>();
        map.put("dsrcID", "SQM");
        map.put(DSRC_RES_ID, test.getId());
        map.put("serviceName", ((TwampTestExt) test.getTestExt()).getL3VpnServiceName());
        map.put("srcDevName", test.getSrcDeviceName());
        map.put("srcDevIfName", test.getSrcDeviceIFName());
        map.put("snkDevIfName", ((TwampTestExt) test.getTestExt()).getTargetDeviceIfName());
        map.put("snkDevName", test.getTargetName());
        map.put("ismonitored", 1);
        map.put("serviceType", "l3VPN");
        map.put("period", test.getTestExt().getFrequency());
        return map;
    }

    /**
     * Collects the uuids that link a VPNVC record to its test record, L3VPN service and devices;
     * convertVPN's record must already exist for the first lookup to succeed.
     */
    private Map<String, Object> convertVPNIDs(EnumTestType testType, Test test) {
        Map<String, Object> map = new HashMap<>();
        try {
            String vpnUuid = SqmInvUtils.getUUIDbyDsrcResIDFromGp(
                String.valueOf(test.getId()), VPNVC_RES_TYPE);
            String twampTestUuid = SqmInvUtils.getUUIDbyDsrcResIDFromGp(
                String.valueOf(test.getId()), testType.getName());
            String l3vpnServiceId = ((TwampTestExt) test.getTestExt()).getL3VpnServiceID();
            String commonuuid = getL3VPNUUID(l3vpnServiceId);
            map.put(UUID, vpnUuid);
            map.put("vpnUUID", commonuuid);
            map.put("serviceID", l3vpnServiceId);
            map.put("srcDevID", test.getSrcDeviceId());
            map.put("snkDevID", ((TwampTest) test).getTargetDeviceId());
            map.put("testInstanceID", twampTestUuid);
            // Changes the extension itself; the (int) cast truncates test ids outside the int
            // range.
            if (test.getSrcDevice() instanceof ExternalProbe) { // 外置探针用测试ID作为会话ID
                ((TwampTestExt) test.getTestExt()).setSessionId((int) test.getId());
            }
            map.put("testSessionId", ((TwampTestExt) test.getTestExt()).getSessionId());
        } catch (ServiceException e) {
            LOGGER.error("get vpnvc uuid error");
        }
        return map;
    }

    /**
     * Returns the commonuuid of the L3VPNService record whose uuid is the service id, falling back
     * to the service id itself when nothing is found or the query fails.
     */
    private String getL3VPNUUID(String l3vpnServiceId) {
        try {
            Map<String, Object> queryParam = new HashMap<>();
            queryParam.put(UUID, l3vpnServiceId);
            List<String> dsrcIDList = new ArrayList<>();
            List<Map<String, Object>> invs = CommonInvUtils.getGPInvWithException("L3VPNService", "commonuuid",
                queryParam, dsrcIDList);
            if (invs.isEmpty()) {
                LOGGER.error("Search Content is None, uuid is {}", l3vpnServiceId);
                return l3vpnServiceId;
            }
            Map<String, Object> firstInv = invs.get(0);
            return firstInv.get("commonuuid").toString();
        } catch (ServiceException e) {
            LOGGER.error("getCommonUuid error", e);
            return l3vpnServiceId;
        }
    }

    /**
     * Builds the full create map. It starts from the base fields and commonuuid, then adds TWAMP
     * or ICMP jitter fields, the display name, the monitored flag and, for IP network tests, the
     * target device id.
     */
    private Map<String, Object> convert(Test test) {

        Map<String, Object> map = convertTestParameterMap(test);

        long testId = test.getId();
        fillCommuuid(map, testId);
        if (test instanceof TwampTest) {

            TwampTest twamptest = (TwampTest) test;
            map.put("cycTpGroup", twamptest.getCycTpGroup());
            TestExt testExt = twamptest.getTestExt();
            // Runs before the null check; a null extension adds nothing because instanceof is
            // false for null.
            putVpn2Ext(map, testExt);
            if (testExt != null) {
                TwampTestExt twampTestExt = twamptest.getTestExt();

                map.put("targetDevIfName", twampTestExt.getTargetDeviceIfName());
                genMap(map, twamptest, twampTestExt);
                // Set before sessionId is read below, so the map carries the test id for external
                // probes.
                if (test.getSrcDevice() instanceof ExternalProbe) { // 外置探针用测试ID作为会话ID
                    twampTestExt.setSessionId((int) test.getId());
                }

                map.put("DSCP", twampTestExt.getDsField());
                map.put("sessionId", twampTestExt.getSessionId());
                map.put("period", twampTestExt.getFrequency());

                String serverName = twampTestExt.getL3VpnServiceName();
                // An empty L3VPN name falls back to the PWE3 service name.
                serverName = StringUtils.isEmpty(serverName) ? twampTestExt.getPwe3ServiceName() : serverName;
                map.put("serviceName", serverName);
                setProperty3020(map, twamptest, twampTestExt);
            }
        } else if (test instanceof IcmpJitterTest) {

            IcmpJitterTest icmpjittertest = (IcmpJitterTest) test;
            map.put("cycTpGroup", icmpjittertest.getCycTpGroup());
            map.put("cycTpName", icmpjittertest.getCycTpName());
        }

        String showName = test.getNickName();
        if (StringUtils.isBlank(showName)) {
            showName = test.getSrcDeviceName() + "--" + test.getTargetName();
        }
        map.put("showName", showName);
        map.put("ismonitored", 1);

        if (test instanceof IPNetWorkTest) {
            map.put("targetDevId", ((IPNetWorkTest) test).getTargetDeviceId());
        }

        return map;
    }

    /**
     * Turns the test id into a common long id and maps that to a uuid. On ServiceException no
     * commonuuid key is added; if the result map has no entry, null is stored.
     */
    private void fillCommuuid(Map<String, Object> map, long testId) {
        try {
            long longId = IDGenerate.getCommonLongID(String.valueOf(testId));
            Map<Long, String> idgenResult = IDGenUtil.getUUIDByLongID(Collections.singletonList(longId));
            String commonuuid = idgenResult.get(longId);
            map.put("commonuuid", commonuuid);
        } catch (ServiceException e) {
            LOGGER.error("get commonuuid error");
        }
    }

    private void genMap(Map<String, Object> map, TwampTest twamptest, TwampTestExt twampTestExt) {
        map.put("cycTpName", twamptest.getCycTpName());
        map.put("linkServiceID", twamptest.getLinkServiceID());
        // Stored as an ordinal, as in modify; both depend on the enum order.
        map.put("dataAcquisitionProtocol", twamptest.getDataAcquisitionProtocol().ordinal());
        map.put("telemetryStatus", twamptest.getTelemetryStatus());
        map.put("VRFName", twamptest.getVrfName());
        // Any source address that is not IPv6 is labelled ipv4.
        map.put("ipAddressFamilyType", IPAddress.isIPv6Address(twamptest.getSourceAddress()) ? "ipv6" : "ipv4");
        map.put("srcDevUuid", twamptest.getSrcDeviceUuid()); // 源设备UUID
        map.put("sinkDevUuid", twamptest.getTargetDeviceUuid()); // 宿设备UUID
        map.put("srcDevIfUuid", twampTestExt.getSrcDevIfUuid()); // 源设备接口UUID
        map.put("sinkDevIfUuid", twampTestExt.getSinkDevIfUuid()); // 宿设备接口UUID
    }

    /**
     * Always adds the interface ids and nickname. The VPN fields are added only when ownerApp
     * equals "VPN_Analysis", and in that case ownerDomain is also written back onto the extension
     * depending on the deploy scene.
     */
    private void setProperty3020(Map<String, Object> map, TwampTest twamptest, TwampTestExt twampTestExt) {
        map.put("aEndInterfaceID", twampTestExt.getSrcDevIfId());
        map.put("zEndInterfaceID", twampTestExt.getSinkDevIfId());
        map.put("nickName", twamptest.getNickName()); // 测试试例名称

        if (StringUtils.isNoneEmpty(twampTestExt.getOwnerApp())
            && "VPN_Analysis".equals(twampTestExt.getOwnerApp())) {
            map.put("ownerApp", twampTestExt.getOwnerApp());

            twampTestExt.setOwnerDomain(SceneUtil.DeployScene.NCE_SUPER.isContained() ? "NCE_SUPER" : null);
            map.put("ownerDomain", twampTestExt.getOwnerDomain());
            map.put("vpnName", twampTestExt.getL3VpnServiceName());
            map.put("targetDevType", twamptest.getTargetDeviceType());
            // vpnId is null when there is no service id; otherwise getL3VPNUUID may return the
            // service id itself as a fallback.
            String commonuuid = Objects.isNull(twampTestExt.getL3VpnServiceID()) ? null :
                getL3VPNUUID(twampTestExt.getL3VpnServiceID());
            map.put("vpnId", commonuuid);
            map.put("l3VpnServiceID", twampTestExt.getL3VpnServiceID());
            map.put("vpnType", "L3VPN");
            map.put("targetDevIfName", twampTestExt.getTargetDeviceIfName());
            map.put("targetDevName", twamptest.getTargetName());
        }
    }

    /**
     * Adds the L3VPN name and id only for TWAMP extensions.
     */
    private void putVpn2Ext(Map<String, Object> map, TestExt testExt) {
        if (testExt instanceof TwampTestExt) {
            TwampTestExt twampTestExt = (TwampTestExt) testExt;
            map.put("l3VpnServiceName", twampTestExt.getL3VpnServiceName());
            map.put("l3VpnServiceID", twampTestExt.getL3VpnServiceID());
        }
    }

    /**
     * The test id is stored under both test_id, which synFun reads back, and dsrcResID, which the
     * updates match on. For NEU200 sources, srcDevId is replaced by the ExternalProbe inventory
     * uuid, which may be null.
     */
    private Map<String, Object> convertTestParameterMap(Test test) {
        Map<String, Object> map = new HashMap<>();

        map.put("dsrcID", "SQM");
        map.put("test_id", test.getId());
        map.put(DSRC_RES_ID, test.getId());
        map.put("srcDevId", EnumProbeClass.NEU200 != test.getSrcDeviceType()
            ? test.getSrcDeviceId()
            : queryUUIDByTestId("ExternalProbe", DSRC_RES_ID, test.getSrcDeviceId()));
        map.put("srcDevName", test.getSrcDeviceName());
        map.put("srcIfName", test.getSrcDeviceIFName());
        // toString() requires the source device type to be set.
        map.put("srcDeviceType", test.getSrcDeviceType().toString());
        map.put("srcIp", test.getSourceAddress());
        map.put("targetName", test.getTargetName());
        map.put("targetIp", test.getTargetAddress());
        map.put("area1", test.getArea1());
        map.put("area2", test.getArea2());
        map.put("area3", test.getArea3());
        return map;
    }

    // 异步将数据库中的测试同步到清单
    public void synInv(EnumTestType testType) {
        // Returns at once; the single-thread executor runs sync tasks one after another. Only
        // ServiceException is caught and logged.
        LOGGER.info("start syn {}", testType);
        timer.execute(() -> {
            try {
                synFun(testType);
                invSync.submit(testType.getName());
            } catch (ServiceException e) {
                LOGGER.error("getGPInv error:" + ServiceException.class.getSimpleName());
            }
        });
    }

    // 将清单中缺失的测试补充创建到清单
    public void synFun(EnumTestType testType) throws ServiceException {
        // Creates inventory entries for database tests that have none. For example, inventory ids
        // {1,2,5} and database ids [1,2,3,4] lead to creating 3 and 4, while 5 is only logged. ids
        // must be a mutable list, since addAll and remove change it.
        List<Map<String, Object>> invTests =
            SqmInvUtils.getGPInvForSQMWithException(testType.getName(), "test_id", null);
        Set<Long> idSet = new HashSet<>(invTests.size());
        for (Map<String, Object> map : invTests) {
            idSet.add(Long.valueOf(map.get("test_id").toString()));
        }
        LOGGER.warn("testType:{}, inv size {}", testType.getName(), idSet.size());

        Class<? extends Test> testClass = testMgrFactory.get(testType).getTestClass();
        TestMapper mapper = myBatisDao.getMapper(TestMapper.class);
        // Continual tests and those from the extension table are merged into one list of candidate
        // ids.
        List<Long> ids = mapper.getContinualTestId(testClass.getSimpleName());
        // The extension table name is the test class simple name with "ext" appended.
        List<Long> iemTestIds = mapper.getIEMTestId(testClass
            .getSimpleName().concat("ext"));
        LOGGER.warn("iemTestIds is {}", JsonUtil.toJson(iemTestIds));
        ids.addAll(iemTestIds);

        LOGGER.warn("db test size {}", ids.size());
        // Walks backwards so that removing by int index never shifts entries not yet visited. An
        // id listed twice is matched only once, because the set loses it on the first match.
        for (int i = ids.size() - 1; i >= 0; i--) {
            long id = ids.get(i);
            if (idSet.remove(id)) {
                ids.remove(i);
            }
        }

        // Leftover ids exist in the inventory but not in the database; they are only logged and
        // not deleted.
        if (!idSet.isEmpty()) {
            LOGGER.warn("gp inv is {}", idSet.size());
        }

        if (!ids.isEmpty()) {
            LOGGER.warn("create inv is {}", ids.size());
            for (int i = 0; i < ids.size(); i += ID_BATCH_SIZE) {
                List<Long> subList = ids.subList(i, Math.min(i + ID_BATCH_SIZE, ids.size()));

                List<Test> tests = SQMCastUtils.castObject(dao.findByCriteria(
                    testClass, new Criterion[] {Restrictions.inCriterion("id", subList)}));

                Class<? extends TestExt> extClass = testMgrFactory.get(testType).getExtClass();
                for (Test t : tests) {
                    // Each test's extension is loaded by the test id, one query per test.
                    t.setTestExt(dao.findById(extClass, t.getId()));
                }
                // create splits the batch again by BATCH_SIZE and submits the type for sync on
                // each call.
                create(testType, tests);
            }
        }
    }

    /**
     * 单独同步测试试例列表的Period字段值到清单管控上
     *
     * @param testType 测试类型
     * @throws ServiceException 查询清单失败
     */
    public void synFrequency(EnumTestType testType) throws ServiceException {
        // Reads dsrcResID and period from every inventory record of the type.
        List<Map<String, Object>> invTests = SqmInvUtils.getGPInvForSQMWithException(testType.getName(),
            DSRC_RES_ID + ",period", null);
        // Only records with no period are backfilled; extensions are fetched by those ids, which
        // works because an extension shares its test's id, as synFun's findById also assumes.
        Set<Long> idSet = invTests.stream().filter(rcd -> Objects.isNull(rcd.get("period")))
                .map(rcd -> Long.valueOf(rcd.get(DSRC_RES_ID).toString()))
                .collect(Collectors.toSet());
        LOGGER.warn("testType:{}, inv size {}", testType.getName(), idSet.size());
        if (CollectionUtil.isEmpty(idSet)) {
            LOGGER.warn("all test has the period,do not to sync the frequency");
            return;
        }
        Class<? extends TestExt> extClass = testMgrFactory.get(testType).getExtClass();
        List<Long> idList = new ArrayList<>(idSet);
        for (int i = 0; i < idList.size(); i += BATCH_SIZE) {
            List<Long> subIdList = idList.subList(i, Math.min(idList.size(), i + BATCH_SIZE));
            List<? extends TestExt> testExts = dao.findByCriteria(extClass, new Criterion[] {
            Restrictions.inCriterion("id", subIdList)});
            List<Map<String, Object>> invs = new ArrayList<>(BATCH_SIZE);
            testExts.forEach(testExt -> {
                Map<String, Object> map = new HashMap<>(2);
                map.put(DSRC_RES_ID, testExt.getId());
                map.put("period", testExt.getFrequency());
                fillCommuuid(map, testExt.getId());
                invs.add(map);
            });
            CommonInvUtils.updateGpInv(testType.getName(), invs);
            // Submits after every slice, so a large backfill triggers several sync requests.
            invSync.submit(testType.getName());
            LOGGER.warn("update frequency tests size {}", subIdList.size());
        }
    }

}
