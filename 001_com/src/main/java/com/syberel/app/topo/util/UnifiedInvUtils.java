/*
 * Queries a unified resource inventory over REST, plus two other inventory helpers, to map trunk
 * interfaces to related interfaces and to translate between resource ids and common ids. Both
 * relation queries build their request with one filter builder and page the same way: each request
 * filters on source_Instance_Id, and while a response is marked truncated its marker is sent with
 * the next request. The bulk query groups the relation rows by source id, while the single-trunk
 * query checks each page and reduces its rows to a master/slave pair. Each static call keeps its
 * state in locals; only the constants are shared.
 */
package com.syberel.app.topo.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.anly.inv.cbb.rssinv.RSSInvQueryUtil;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.cbb.common.api.RestSender;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 封装了统一资源中心的接口，用于执行查询操作
 */
@Slf4j
public final class UnifiedInvUtils {
    /**
     * 关系数据查询uri
     */
    private static final String UNIFIED_IPINTERFACE_INV_QUERY_URL =
            "/rest/resource/v3/instances/relations/LtpInverseCarriedOnLtps";

    /**
     * 返回的数据必须等于这个数
     */
    private static final int INV_VALID_SIZE = 2;

    /**
     * 角色
     */
    private static final String ROLE = "role";

    /**
     * 聚合口的公共ID
     */
    private static final String SRC_INST_ID = "source_Instance_Id";

    /**
     * IPINTERFACE的公共ID
     */
    private static final String TARGET_INST_ID = "target_Instance_Id";

    /**
     * 名称
     */
    private static final String NAME = "name";

    /**
     * 网络单元ID
     */
    private static final String REFPARENTNE = "refParentNE";

    /**
     * 用来获取管口信息的属性列表
     */
    private static final String[] LTP_PROPERTIES =
            {"resId", "nativeId", "nativeId2", "ownerId", "name", "createTime", "last_Modified",
                    "remark", "ltpTypeName", "direction", "adminState", "layerRate", "portIndex",
                    "ltpRole", "userLabel", "IP.addrv4", "IP.addrv4Mask", "IP.addrv6", "Eth.mac",
                    "Eth.mtu", "refParentNE", "Plan.role", "deletetime", "Plan.usageState",
                    "layerRateCapability", "signalTypeCapability", "class_Name", "operateState",
                    "portType", "isPhysical"};

    /**
     * Private so the class, which holds only static members, cannot be instantiated.
     */
    private UnifiedInvUtils() {
    }

    /**
     * 根据trunk的commonuuid批量查询调用关系
     *
     * @param trunkCommonUuids ResID
     * @return Map<String, List<String>> key:trunk的commonUuid, value:对应的目标实例ID列表
     * @throws AnlyServiceException 关系查询失败
     */
    public static Map<String, List<String>> queryPpCommonUuidByTrunk(List<String> trunkCommonUuids)
            throws AnlyServiceException {
        // Asks only for the two id fields, which are all the grouping in the overload below reads.
        return queryPpCommonUuidByTrunk(trunkCommonUuids, Arrays.asList("source_Instance_Id", "target_Instance_Id"));
    }

    /**
     * 根据trunk的commonuuid批量查询调用关系
     *
     * @param trunkCommonUuids trunk的ResID，与commonUuid一致
     * @param contentSelector 请求参数属性
     * @return Map<String, List<String>> key:trunk的commonUuid, value:对应的目标实例ID列表
     * @throws AnlyServiceException 关系查询失败
     */
    public static Map<String, List<String>> queryPpCommonUuidByTrunk(List<String> trunkCommonUuids,
            List<String> contentSelector) throws AnlyServiceException {
        // Holds one entry per trunk common id that has at least one relation row; trunks with no
        // rows get no key, so callers must treat a missing key as no relations.
        Map<String, List<String>> trunk2PpMap = new HashMap<>(1);
        List<Map<Object, Object>> allResult = new ArrayList<>();
        // Sends the ids in slices of at most 100 per request. For example, 250 ids become
        // sub-lists [0,100), [100,200) and [200,250), each paged to the end before the next slice
        // starts.
        for (int i = 0; i < trunkCommonUuids.size(); i = i + 100) {
            List<String> param = trunkCommonUuids.subList(i,
                    Math.min(trunkCommonUuids.size(), i + 100));
            // A new parameter object per slice, so a marker set while paging one slice is not
            // carried into the first request of the next.
            RestfulParametes restfulParametes = getRestfulParametes(param, contentSelector);
            InvRsp invRsp = new InvRsp();
            // False on the first pass, so the first request of each slice is sent without a
            // marker.
            boolean isTruncated = false;
            do {
                if (isTruncated) {
                    // The marker comes from the previous page's response, which the loop keeps in
                    // invRsp.
                    restfulParametes.put("marker", invRsp.getMarker());
                }
                try {
                    invRsp = RestSender
                            .get(UNIFIED_IPINTERFACE_INV_QUERY_URL, restfulParametes, InvRsp.class);
                    // Read before the rows are added; the loop continues only while the service
                    // reports more pages.
                    isTruncated = invRsp.isTruncated();
                    allResult.addAll(invRsp.getObjList());
                } catch (ServiceException e) {
                    // A failed call fails the whole query, so the caller never gets a map missing
                    // this batch's relations.
                    log.error("query unified ipinterface inv error!");
                    throw new AnlyServiceException(e);
                }
            } while (isTruncated);
            // allResult is declared outside the slice loop, so this grouping covers every row
            // fetched so far, not only the current slice, and put replaces any list already stored
            // for the same source id.
            if (!CollectionUtils.isEmpty(allResult)) {
                // Groups rows by source id; a row without one is grouped under the string "null".
                Map<String, List<Map<Object, Object>>> map =
                        SQMCastUtils.castObject(
                                allResult.stream()
                                        .collect(Collectors.groupingBy(e -> Objects
                                                .toString(e.get(SRC_INST_ID)), Collectors.toList())));
                // Each value is the list of target ids for that source, with a missing target
                // recorded as an empty string.
                map.forEach((key, value) -> {
                            List<String> list = trunk2PpMap.put(key, value.stream()
                                    .map(elem -> Objects.toString(elem.get(TARGET_INST_ID), ""))
                                    .collect(Collectors.toList()));
                        }
                );
            }
        }

        return trunk2PpMap;
    }

    /**
     * 根据trunk查询虚拟接口
     *
     * @param virtAggTpUniformInvId trunk resId
     * @return IpInfPair 一对虚拟接口
     * @throws ServiceException ServiceException
     */
    public static IpInfPair queryVirtualByTrunk(String virtAggTpUniformInvId)
            throws ServiceException {
        // Filters on the one trunk id and asks for the role as well, since genIpInfPair needs it
        // to tell the master row from the slave row.
        RestfulParametes restfulParametes = getRestfulParametes(Collections.singletonList(virtAggTpUniformInvId),
                Arrays.asList(ROLE, SRC_INST_ID, TARGET_INST_ID));
        // Starts empty so the marker is only read after a real response has replaced it.
        InvRsp invRsp = new InvRsp();
        List<Map<Object, Object>> allResult = new ArrayList<>();
        boolean isTruncated = false;
        do {
            if (isTruncated) {
                restfulParametes.put("marker", invRsp.getMarker());
            }
            try {
                invRsp = RestSender
                        .get(UNIFIED_IPINTERFACE_INV_QUERY_URL, restfulParametes, InvRsp.class);
                // Each page is checked before its rows are kept, so a page without exactly two
                // relations adds nothing. The exception is caught below and ends paging; when no
                // page was kept, it is passed on to the caller with its original cause.
                checkinvRsp(invRsp);
                allResult.addAll(invRsp.getObjList());
                isTruncated = invRsp.isTruncated();
            } catch (ServiceException e) {
                isTruncated = false;
                log.error("query unified ipinterface inv error!", e);
                if (allResult.isEmpty()) {
                    throw e;
                }
            }
        } while (isTruncated);

        // Runs on every row kept from the pages that passed the check. Those rows are then reduced
        // to the master and slave target ids.
        return genIpInfPair(virtAggTpUniformInvId, allResult);
    }

    /**
     * 根据物理IP的resID获取对应的虚接口resID
     *
     * @param actualId 物理IP resID
     * @return 虚接口resID，找不到时为""
     */
    public static String getSubIPresIdByIpInfId(String actualId) {
        // Returns an empty string both when no virtual interface is found, because get on the
        // empty map gives null, and when the found row has no resId.
        return Objects.toString(getSubIPByIpInfId(actualId, Collections.singletonList("resId")).get("resId"),
                "");
    }

    /**
     * 根据物理IP的resID获取对应的虚接口
     *
     * @param actualId 物理IP resID
     * @param properties 查询的属性
     * @return 虚接口map，找不到时为空map
     */
    public static Map<String, Object> getSubIPByIpInfId(String actualId, List<String> properties) {

        // 查询IP所在网元id
        Map<String, Object> filterMap = new HashMap<>();
        // First lookup: the physical interface itself, fetched by resource id so its parent
        // network element is known.
        filterMap.put("resId", actualId);
        List<Map<String, Object>> actualIpList = RSSInvQueryUtil
                .getResourceFromRSS("FixedNetworkLTP", Arrays.asList(LTP_PROPERTIES),
                        filterMap, 1);
        // Without the physical interface there is no network element to search in, so the caller
        // gets an empty map.
        if (actualIpList.isEmpty()) {
            log.warn("getSubIPByIpInfId failed, actualId->{}.", actualId);
            return Collections.emptyMap();
        }

        // 查询网元下对应nativeid的虚接口
        Map<String, Object> ltpMap = actualIpList.get(0);
        Map<String, Object> subFilterMap = new HashMap<>();
        // The virtual interface is matched by its nativeId being the physical interface's resId,
        // on the same network element.
        subFilterMap.put("nativeId", actualId);
        // Limits the second search to the parent network element of the first result.
        subFilterMap.put("refParentNE", ltpMap.get("refParentNE"));
        List<Map<String, Object>> subIpList = RSSInvQueryUtil
                .getResourceFromRSS("FixedNetworkLTP", properties, subFilterMap, 1);
        if (subIpList == null || subIpList.isEmpty()) {
            log.warn("getSubIPByIpInfId failed, nativeID->{}, refParentNE->{}.", actualId,
                    ltpMap.get(REFPARENTNE));
            return Collections.emptyMap();
        }
        // Only the first match is returned if several exist.
        return subIpList.get(0);
    }

    /**
     * 检查INV返回值是否正确
     *
     * @param invRsp 返回值
     * @throws ServiceException 返回值为空或数据条数不正确
     */
    private static void checkinvRsp(InvRsp invRsp) throws ServiceException {
        // The checks run in order, null response, then empty list, then wrong row count. Each
        // failure throws a ServiceException, which the paging loop in queryVirtualByTrunk catches.
        if (invRsp == null) {
            log.error("invRsp is null.");
            throw new ServiceException("invRsp is null.");
        }
        List<Map<Object, Object>> objList = invRsp.getObjList();
        // An empty page is rejected here, so such a page never reaches allResult.
        if (objList == null || objList.isEmpty()) {
            log.error("objList is empty. invRsp: {}", JsonUtil.toJson(invRsp));
            throw new ServiceException("objList is empty. invRsp: " + JsonUtil.toJson(invRsp));
        }
        log.warn("queryVirtualByTrunk objList is {}", JsonUtil.toJson(objList));
        // A page with one or three rows fails even though it is not empty; only exactly two rows,
        // the expected master and slave, pass.
        if (objList.size() != INV_VALID_SIZE) {
            throw new ServiceException(
                    "error: phy interface num: " + objList.size() + " is not " + INV_VALID_SIZE);
        }
    }

    /**
     * 构建RestfulParametes对象
     *
     * @param trunkCommonUuids trunk的ResID，与commonUuid一致
     * @param contentSelector 请求参数属性
     * @return 关系表的请求的参数封装
     */
    private static RestfulParametes getRestfulParametes(List<String> trunkCommonUuids,
            List<String> contentSelector) {
        // Builds two string parameters: content-selector as a JSON array of field names, and
        // condition as JSON of the form
        // {"filter":{"logOp":"and","simple":[{"name":"source_Instance_Id","operator":"in","caseSensitive":true,"value":[ids]}]}}.
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("content-selector", JsonUtil.toJson(contentSelector));
        Map<String, Object> trunkIdFilter = new HashMap<>();
        trunkIdFilter.put(NAME, SRC_INST_ID);
        trunkIdFilter.put("operator", "in");
        // Ids are matched case-sensitively, so callers must pass them in the inventory's exact
        // case.
        trunkIdFilter.put("caseSensitive", true);
        trunkIdFilter.put("value", trunkCommonUuids);
        Map<String, Object> filter = new HashMap<>();
        filter.put("logOp", "and");
        // A single simple clause, so the and operator combines nothing else.
        filter.put("simple", Collections.singletonList(trunkIdFilter));
        Map<String, Object> condition = new HashMap<>();
        condition.put("filter", filter);
        restfulParametes.put("condition", JsonUtil.toJson(condition));
        return restfulParametes;
    }

    /**
     * 生成IpInfPair对象
     *
     * @param virtAggTpUniformInvId trunk resId
     * @param objList 查询到的接口对信息
     * @return IpInfPair
     * @throws ServiceException ServiceException
     */
    private static IpInfPair genIpInfPair(String virtAggTpUniformInvId,
            List<Map<Object, Object>> objList)
            throws ServiceException {
        String masterUniformInvId = null;
        String slaveUniformInvId = null;
        // When several rows match a role, the last one wins. For example, rows {role:
        // VirtualMaster, src: T, target: A} and {role: VirtualSlave, src: T, target: B} with id T
        // give the pair (A, B).
        for (Map<Object, Object> object : objList) {
            // 跳过缺少角色或源实例ID的关系数据
            if (object.get(ROLE) == null || object.get(SRC_INST_ID) == null) {
                continue;
            }
            // A row that has a role but belongs to another source fails the whole call rather than
            // being skipped.
            if (virtAggTpUniformInvId.equals(String.valueOf(object.get(SRC_INST_ID)))) {
                // Substring checks, so any role value that contains the marker text counts; the
                // two checks are independent and both may fire on one row.
                if (String.valueOf(object.get(ROLE)).contains("VirtualMaster")) {
                    masterUniformInvId = String.valueOf(object.get(TARGET_INST_ID));
                }
                if (String.valueOf(object.get(ROLE)).contains("VirtualSlave")) {
                    slaveUniformInvId = String.valueOf(object.get(TARGET_INST_ID));
                }
            } else {
                throw new ServiceException(
                        "source_Instance_Id is not equal to " + virtAggTpUniformInvId);
            }
        }

        // Both ids are required; a trunk that returned only a master or only a slave ends in an
        // exception rather than a half-filled pair.
        if (StringUtils.isEmpty(masterUniformInvId) || StringUtils.isEmpty(slaveUniformInvId)) {
            log.error("masterTpSuperId: {} or backupTpSuperId: {} is empty.", masterUniformInvId,
                    slaveUniformInvId);
            throw new ServiceException("masterTpSuperId or backupTpSuperId is empty");
        }

        log.warn("masterTpSuperId: {}, backupTpSuperId: {}", masterUniformInvId, slaveUniformInvId);
        // Only reached when both roles were found.
        return new IpInfPair(masterUniformInvId, slaveUniformInvId);
    }

    /**
     * 将资源id转换为公共id
     *
     * @param uuids uuids
     * @return uuid2CommonUuid
     */
    public static Map<String, String> convertUuid2CommonUuid(List<String> uuids) {
        Map<String, Object> qryParas = new HashMap<>();
        log.warn("IPInterface Uuids is :{}", uuids);
        qryParas.put("uuid", uuids);
        // Restricts the lookup to IPInterface records with the Trunk show name, so ids of other
        // interfaces in the list get no entry.
        qryParas.put("showName", "Trunk");
        List<Map<String, Object>> data = CommonInvUtils
                .getGPInv("IPInterface", "res_ins_id,uuid,commonuuid", qryParas);

        Map<String, String> uuid2CommonUuid = new HashMap<>(1);
        // Key and value are both stringified, so a record missing uuid lands under "". When two
        // records share a uuid, the later one is kept instead of toMap throwing.
        uuid2CommonUuid.putAll(data.stream().collect(
                Collectors.toMap(key -> Objects.toString(key.get("uuid"), ""),
                        value -> Objects.toString(value.get("commonuuid"), ""),
                        (v1, v2) -> v2)));
        return uuid2CommonUuid;
    }

    /**
     * 将公共id转换为资源id
     *
     * @param commonUuids commonUuids
     * @return commonUuid2Uuid
     */
    public static Map<String, String> convertCommonUuid2Uuid(List<String> commonUuids) {
        Map<String, Object> qryParas = new HashMap<>();
        log.warn("IPInterface CommonUuids is :{}", commonUuids);
        // Unlike the reverse conversion, no show-name filter is applied here.
        qryParas.put("commonuuid", commonUuids);
        List<Map<String, Object>> data = CommonInvUtils
                .getGPInv("IPInterface", "res_ins_id,uuid,commonuuid", qryParas);

        Map<String, String> commonUuid2Uuid = new HashMap<>(1);
        // A missing commonuuid maps to the key "", and the later record wins when common ids
        // repeat.
        commonUuid2Uuid.putAll(data.stream().collect(
                Collectors.toMap(key -> Objects.toString(key.get("commonuuid"), ""),
                        value -> Objects.toString(value.get("uuid"), ""),
                        (v1, v2) -> v2)));
        return commonUuid2Uuid;
    }

    /**
     * 统一资源中心查询出接参
     */
    @Data
    private static class InvRsp {
        /**
         * 是否截断，true代表有翻页
         */
        private boolean isTruncated;

        /**
         * marker，如果查询翻页，则marker作为下次查询的起始标记
         */
        private String marker;

        /**
         * 结果数据
         */
        private List<Map<Object, Object>> objList;
    }

    /**
     * IPInterface对
     */
    @Data
    public static class IpInfPair {
        /**
         * 主接口ID
         */
        private String masterId;

        /**
         * 备接口ID
         */
        private String slaveId;

        public IpInfPair(String masterId, String slaveId) {
            this.masterId = masterId;
            this.slaveId = slaveId;
        }
    }
}
