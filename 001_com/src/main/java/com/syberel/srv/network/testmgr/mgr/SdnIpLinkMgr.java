/*
 * Keeps the stored SDN IP link records in step with TWAMP tests that are started or stopped.
 * Starting tests turns each TWAMP test that has a link service id into a record holding the uuid
 * and the A-end and Z-end addresses. Stopping tests does the same, but only for links that will
 * have no running test left, which it finds by querying the database for running tests per link.
 * Both paths feed updateSdnIpLinks, which reads the stored records in batches, merges each address
 * into or out of the stored comma-separated lists, sets the monitored flag and writes everything
 * back in one inventory update.
 */
package com.syberel.srv.network.testmgr.mgr;

import com.huawei.sqm.common.EnumTestStatus;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.network.test.TwampTest;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.GenericDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.util.CommonInvUtils;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * sdn ip链路mgr
 *
 */
@Component
public class SdnIpLinkMgr {

    private static final Logger LOG = LoggerFactory.getLogger(SdnIpLinkMgr.class);

    /**
     * Values written to the "ismonitored" field: 1 after a start, 0 after a stop.
     */
    private static final int MONITORED = 1;
    private static final int NOT_MONITORED = 0;
    private static final String UUID = "uuid";
    /**
     * Mode argument passed unchanged to CommonInvUtils.updateGpInv.
     */
    private static final int DATA_MODE = 3;
    /**
     * Batch size for ids placed in one query filter; 450 ids become queries of 200, 200 and 50.
     */
    private static final int MAX_NUM = 200;
    private static final String A_END_DEV_IP = "aEndDevIp";
    private static final String Z_END_DEV_IP = "zEndDevIp";
    /**
     * Used only by the instance methods on the stop path; the static start path needs no database
     * access.
     */
    @Autowired
    private GenericDao dao;

    /**
     * 更新sdniplink
     *
     * @param addSdnIpLinks 启动的sdniplinks
     * @param stopSdnIpLinks 停止的sdniplinks
     */
    public static void updateSdnIpLinks(List<Map<String, Object>> addSdnIpLinks,
            List<Map<String, Object>> stopSdnIpLinks) {
        LOG.warn("enter updateSdnIpLinks.");
        // If either list is null, the call ends without any update; empty lists are accepted.
        if (Objects.isNull(addSdnIpLinks) || Objects.isNull(stopSdnIpLinks)) {
            LOG.warn("exit updateSdnIpLinks.");
            return;
        }

        LOG.warn("addSdnIpLinks {}", JsonUtil.toJson(addSdnIpLinks));
        LOG.warn("delSdnIpLinks {}", JsonUtil.toJson(stopSdnIpLinks));
        // The sets deduplicate uuids within each list, but a uuid present in both lists appears
        // twice here.
        List<String> sdnIpLinkUuids = new ArrayList<>(addSdnIpLinks.size() + stopSdnIpLinks.size());
        sdnIpLinkUuids.addAll(addSdnIpLinks.stream().map(map -> Objects.toString(map.get(UUID)))
                .collect(Collectors.toSet()));
        sdnIpLinkUuids.addAll(stopSdnIpLinks.stream().map(map -> Objects.toString(map.get(UUID))).
                collect(Collectors.toSet()));
        // The stored records supply the current address lists that the incoming addresses are
        // merged with.
        List<Map<String, Object>> dbSdnIplinks = querySDNIplinkByUuids(sdnIpLinkUuids);
        List<Map<String, Object>> sdnIpLinks = compareSdnIpLinks(dbSdnIplinks, addSdnIpLinks, stopSdnIpLinks);
        LOG.warn("update sdnIpLinks {}", JsonUtil.toJson(sdnIpLinks));
        CommonInvUtils.updateGpInv(DATA_MODE, "SDNIPLink", sdnIpLinks);
        LOG.warn("exit updateSdnIpLinks.");
    }

    /**
     * 比较并更新sdniplinks信息
     *
     * @param dbSdnIplinks 数据库sdniplinks
     * @param addSdnIplinks 启动的sdniplinks
     * @param stopSdnIpLinks 停止的sdniplinks
     * @return 更新的sdniplinks
     */
    private static List<Map<String, Object>> compareSdnIpLinks(
            List<Map<String, Object>> dbSdnIplinks,
            List<Map<String, Object>> addSdnIplinks,
            List<Map<String, Object>> stopSdnIpLinks) {
        LOG.warn("enter compareSdnIpLinks.");
        // Indexes the stored records by uuid, keeping the first when two share a uuid; an incoming
        // link with no stored record falls back to an empty map, so the merge sees a null stored
        // value.
        final Map<String, Map<String, Object>>
                uuid2SdnLink = dbSdnIplinks.stream().collect(Collectors.toMap(
                map -> Objects.toString(map.get(UUID)), map -> map, (uuid1, uuid2) -> uuid1));
        // Only one branch runs, and the started side wins when both lists are non-empty; each
        // public caller passes an empty list on one side.
        if (!CollectionUtils.isEmpty(addSdnIplinks)) {
            for (Map<String, Object> addIplink : addSdnIplinks) {
                // The incoming maps are changed in place, so the returned list holds the same
                // objects the caller passed in.
                addIplink.put(A_END_DEV_IP, processAddIpInfo(addIplink.get(A_END_DEV_IP),
                        Optional.ofNullable(uuid2SdnLink.get(Objects.toString(addIplink.get(UUID),
                                ""))).orElse(new HashMap<>()).get(A_END_DEV_IP)));
                addIplink.put(Z_END_DEV_IP, processAddIpInfo(addIplink.get(Z_END_DEV_IP),
                        Optional.ofNullable(uuid2SdnLink.get(Objects.toString(addIplink.get(UUID),
                                ""))).orElse(new HashMap<>()).get(Z_END_DEV_IP)));
                addIplink.put("ismonitored", MONITORED); // 监控中
            }
        } else if (!CollectionUtils.isEmpty(stopSdnIpLinks)) {
            for (Map<String, Object> stopIplink : stopSdnIpLinks) {
                stopIplink.put(A_END_DEV_IP, processDelIpInfo(stopIplink.get(A_END_DEV_IP),
                        Optional.ofNullable(uuid2SdnLink.get(Objects.toString(stopIplink.get(UUID)))).
                                orElse(new HashMap<>()).get(A_END_DEV_IP)));
                stopIplink.put(Z_END_DEV_IP, processDelIpInfo(stopIplink.get(Z_END_DEV_IP),
                        Optional.ofNullable(uuid2SdnLink.get(Objects.toString(stopIplink.get(UUID)))).
                                orElse(new HashMap<>()).get(Z_END_DEV_IP)));
                stopIplink.put("ismonitored", NOT_MONITORED); // 非监控中
            }
        }
        LOG.warn("dbSdnIplinks size: {},addSdnIplinks size: {}, deleteSdnIplinks size: {}",
                dbSdnIplinks.size(), addSdnIplinks.size(), stopSdnIpLinks.size());

        // Started entries come first, then stopped ones.
        List<Map<String, Object>> updateIpLinks =
                new ArrayList<>(addSdnIplinks.size() + stopSdnIpLinks.size());
        updateIpLinks.addAll(addSdnIplinks);
        updateIpLinks.addAll(stopSdnIpLinks);
        LOG.warn("exit compareSdnIpLinks.");
        return updateIpLinks;
    }

    /**
     * Merges a started test's address into the stored comma-separated value. The check compares
     * whole addresses: when the new address is already one of the stored addresses, the stored value is
     * returned unchanged. With no stored value, the new address is returned as is.
     */
    private static Object processAddIpInfo(Object addAEndDevIp, Object dbAEndDevIp) {
        if (!Objects.isNull(dbAEndDevIp)) {
            if (Arrays.asList(Objects.toString(dbAEndDevIp, "").split(","))
                    .contains(Objects.toString(addAEndDevIp, ""))) {
                return dbAEndDevIp;
            }
            List<String> arr = new ArrayList<>();
            arr.add(Objects.toString(dbAEndDevIp, ""));
            // An empty or null new address is not appended, so only the stored value is returned.
            if (!ObjectUtils.isEmpty(Objects.toString(addAEndDevIp, ""))) {
                arr.add(Objects.toString(addAEndDevIp, ""));
            }
            arr.sort((str1, str2) -> {
                return Long.compare(str1.length(), str2.length()); // 从短到长字段排序
            });

            return String.join(",", arr);
        }
        // With no stored value, the new address is returned as is, possibly null.
        return addAEndDevIp;
    }

    private static Object processDelIpInfo(Object delAEndDevIp, Object dbAEndDevIp) {
        if (!Objects.isNull(dbAEndDevIp)) {
            List<String> ips = new ArrayList<>(Arrays.asList(Objects.toString(dbAEndDevIp, "").split(",")));
            // removeIf drops every equal entry, so repeated copies of the address all go.
            if (ips.removeIf(ip -> ip.equals(Objects.toString(delAEndDevIp, "")))) {
                return String.join(",", ips); // 删除该ip，保留其余ip
            }
            return dbAEndDevIp;
        }
        return "";
    }

    /**
     * The test must be a TwampTest: its link service id becomes the record uuid, its source
     * address the A end and its target address the Z end.
     */
    private static Map<String, Object> convertSdnIpLinks(Test test) {
        Map<String, Object> map = new HashMap<>();
        TwampTest twamptest = (TwampTest) test;
        map.put(UUID, twamptest.getLinkServiceID());
        map.put(A_END_DEV_IP, twamptest.getSourceAddress());
        map.put(Z_END_DEV_IP, twamptest.getTargetAddress());
        return map;
    }

    /**
     * Queries in slices of MAX_NUM uuids and concatenates the results; a null list yields an
     * immutable empty list.
     */
    private static List<Map<String, Object>> querySDNIplinkByUuids(List<String> uuids) {
        if (!Objects.isNull(uuids)) {
            List<Map<String, Object>> sdnIpLinks = new ArrayList<>(uuids.size());
            for (int i = 0; i < uuids.size(); i += MAX_NUM) {
                int endIndex = Math.min(i + MAX_NUM,
                        uuids.size());
                List<String> subUuids = uuids.subList(i, endIndex);
                LOG.warn("i {} sub SDNIpLink Uuids {}", i, subUuids.size());
                Map<String, Object> queryParam = new HashMap<>(1);
                queryParam.put(UUID, subUuids);
                List<Map<String, Object>> subSDNLinks =
                        CommonInvUtils.getGPInv("SDNIPLink", "aEndDevIp,zEndDevIp,uuid", queryParam);
                sdnIpLinks.addAll(subSDNLinks);
            }
            return sdnIpLinks;
        }
        return Collections.emptyList();
    }

    public static void addSdnIpLink(List<? extends Test> testList) {
        LOG.info("enter addSdnIpLink");
        List<Map<String, Object>> addSdnIpLinks = buildSdnIpLinks(testList);
        updateSdnIpLinks(addSdnIpLinks, Collections.emptyList());
        LOG.info("exit addSdnIpLink,addSdnIpLinks = {} ", JsonUtil.toJson(addSdnIpLinks));
    }

    private static List<Map<String, Object>> buildSdnIpLinks(List<? extends Test> testList) {
        LOG.warn("enter buildDelSdnIpLinks.");
        List<Map<String, Object>> sdnIpLinks = new ArrayList<>(testList.size());
        for (Test test : testList) {
            // Non-TWAMP tests and tests without a link service id are skipped. One record is built
            // per test, so two tests on the same link give two records.
            if (test instanceof TwampTest && ((TwampTest) test).getLinkServiceID() != null) {
                sdnIpLinks.add(convertSdnIpLinks(test));
            }
        }
        LOG.warn("exit buildAddSdnIpLinks.{}", JsonUtil.toJson(sdnIpLinks));
        return sdnIpLinks;
    }

    /**
     * 停止ip的链路，如果停止的任务里涉及的link，（1）运行任务中涉及的任务包含停止 （2）没有任务运行
     *
     * @param runningLink2TestIds 运行的链路id与测试id
     * @param stoppedLink2TestIds 停止的链路id与测试id
     * @return 链路id与是否停止
     */
    private static Map<String, Boolean> getStopSdnLinkMap(
            Map<String, List<Long>> runningLink2TestIds,
            Map<String, List<Long>> stoppedLink2TestIds) {
        Map<String, Boolean> stopSdnLinkMap = new HashMap<>(stoppedLink2TestIds.size());
        for (Map.Entry<String, List<Long>> entry : stoppedLink2TestIds.entrySet()) {
            String linkServiceId = entry.getKey();
            // Links with an empty id or the text "null" get no entry, so no record is built for
            // their tests.
            if (StringUtils.isEmpty(linkServiceId) || "null".equalsIgnoreCase(linkServiceId)) {
                continue;
            }
            stopSdnLinkMap.put(linkServiceId, false);

            // Example: link L1 has running tests [5, 6]. Stopping [5] leaves it false, while
            // stopping [5, 6] makes it true; a link with no running test is always true.
            if (CollectionUtils.isEmpty(runningLink2TestIds.get(linkServiceId))
                    || entry.getValue().containsAll(runningLink2TestIds.get(linkServiceId))) {
                stopSdnLinkMap.put(linkServiceId, true);
            }
        }
        return stopSdnLinkMap;
    }

    /**
     * Groups tests by link service id into lists of test ids, appending the ids when two tests
     * share a link; every element is cast to TwampTest, so any other type throws
     * ClassCastException.
     */
    private static Map<String, List<Long>> getSdnIpLink2TestIds(List<?> dbRunningTests) {
        return dbRunningTests.stream()
                .collect(Collectors.toMap(test -> ((TwampTest) test).getLinkServiceID(), test -> {
                    List<Long> result = new ArrayList<>();
                    result.add(((TwampTest) test).getId());
                    return result;
                }, (v1, v2) -> {
                    v1.addAll(v2);
                    return v1;
                }));
    }

    private List<Map<String, Object>> buildStopSdnIpLinks(List<? extends Test> testList) {
        LOG.warn("enter buildStopSdnIpLinks.");
        // Only links marked true produce records below; a link that still has other running tests
        // is false or absent.
        Map<String, Boolean> stopSdnLinkMap = getStopSdnLinkMap(testList);
        LOG.warn("stopSdnLinkMap is:{}", JsonUtil.toJson(stopSdnLinkMap));
        List<Map<String, Object>> stopSdnIpLinks = new ArrayList<>(testList.size());
        for (Test test : testList) {
            if (test instanceof TwampTest && ((TwampTest) test).getLinkServiceID() != null) {
                String linkServiceId = ((TwampTest) test).getLinkServiceID();
                if (Boolean.TRUE.equals(stopSdnLinkMap.get(linkServiceId))) {
                    stopSdnIpLinks.add(convertSdnIpLinks(test));
                }
            }
        }
        LOG.warn("exit buildStopSdnIpLinks.{}", JsonUtil.toJson(stopSdnIpLinks));
        return stopSdnIpLinks;
    }

    public void stopSdnIpLink(List<? extends Test> testList) {
        LOG.warn("enter delSdnIpLink");
        List<Map<String, Object>> stopSdnIpLink = buildStopSdnIpLinks(testList);
        updateSdnIpLinks(Collections.emptyList(), stopSdnIpLink);
        LOG.warn("exit delSdnIpLink,delSdnIpLinks={}", JsonUtil.toJson(stopSdnIpLink));
    }

    /**
     * Only the first element's type is checked; the later casts expect every element to be a
     * TwampTest.
     */
    private Map<String, Boolean> getStopSdnLinkMap(List<? extends Test> testList) {
        if (CollectionUtils.isEmpty(testList)) {
            LOG.warn("tests is null when getDelSdnLinkMap!");
            return Collections.emptyMap();
        }

        if (testList.get(0) instanceof TwampTest) {
            // 根据传入的任务得到其对应的linkserviceid
            List<String> linkServiceIds = new ArrayList<>(testList.size());
            linkServiceIds.addAll(testList.stream()
                    .map(test -> ((TwampTest) test).getLinkServiceID())
                    .collect(Collectors.toSet()));
            List<TwampTest> dbRunningTests = new ArrayList<>(testList.size());

            // Running tests are fetched per slice of MAX_NUM link ids, with the status filtered by
            // the enum ordinal as stored.
            for (int i = 0; i < linkServiceIds.size(); i += MAX_NUM) {
                int endIndex = Math.min(i + MAX_NUM, linkServiceIds.size());
                List<String> subUuids = linkServiceIds.subList(i, endIndex);
                LOG.warn("i {} sub linkServiceIds {}", i, subUuids.size());

                // 查询数据库中这些链路下所有为running的任务
                List<TwampTest> twampTests = dao.findByCriteria(TwampTest.class,
                        new Criterion[]{Restrictions.inCriterion("linkServiceId", subUuids),
                        Restrictions.equal("testStatus", EnumTestStatus.RUNNING.ordinal())});
                dbRunningTests.addAll(twampTests);
            }
            Map<String, List<Long>> runningLink2TestIds = getSdnIpLink2TestIds(dbRunningTests);
            // The tests being stopped are grouped the same way, so their ids can be compared with
            // the running ids link by link.
            final Map<String, List<Long>> stoppedLink2TestIds = getSdnIpLink2TestIds(testList);
            return getStopSdnLinkMap(runningLink2TestIds, stoppedLink2TestIds);

        }
        LOG.warn("they are not twamp test when getDelSdnLinkMap!");
        return Collections.emptyMap();
    }
}
