/*
 * Turns upper-layer resource requests into monitor ResInfo records by resolving their identifiers
 * through several inventory queries. For CREATE and START, initUpperLayerResInfo first fills
 * dsrcResID and resInsId: each resource's NE emsUuid leads to the NE fdn, the fdn leads to the NE
 * uuid, and the NE uuid plus the resource's unique key lead to the resource row. initUuid then
 * turns each resInsId into a uuid. generateResInfo queries the resource inventory by dsrcResID
 * once per data source, builds a ResInfo per row with subclass help, and sets emsID from dsrcID.
 * Problems are recorded on the shared ResOperResult instead of thrown, and generateResInfo skips
 * any resource already marked failed.
 */
package com.syberel.srv.network.monitor.assembler.mgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.ResOperResult;
import com.huawei.sqm.network.monitor.UpperLayerResInfo;
import com.huawei.sqm.platform.inv.EnumResType;
import com.huawei.sqm.platform.inv.EnumSolutionType;
import com.huawei.sqm.platform.inv.GpInvQuery;
import com.huawei.sqm.platform.inv.InvIdInfoQuery;
import com.huawei.sqm.platform.inv.model.InvIdInfo;
import com.syberel.srv.network.monitor.model.EnumCollectType;
import com.syberel.srv.network.monitor.model.ResInfo;
import com.syberel.srv.network.testmgr.util.InvQryUtil;
import com.syberel.srv.network.testmgr.util.InvQueryDataUtil;
import com.syberel.srv.network.testmgr.util.InventorySetting;
import com.syberel.y1731.model.TestCaseOperation;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.data.inventory.InvQueryData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the resource type, mibIndex parsing and extra attributes; the resource type
 * also chooses the key property names in RES_PROPERTY_NAMES.
 */
public abstract class ResInfoAssembler {

    /**
     * Key under which porcessTotalResults copies each requesting resource's keyVals entry into the
     * matching inventory row.
     */
    public static final String TEST_ID = "iTestID";

    private static final Logger LOGGER = LoggerFactory.getLogger(ResInfoAssembler.class);

    /**
     * Per resource type, index 0 names the key read from an UpperLayerResInfo's keyVals, and index
     * 1 names the inventory property that is filtered on and read back. Only PW and EVI are
     * registered and the lookups are dereferenced directly, so initDsrcResID needs getResType to
     * return one of these.
     */
    private static final Map<EnumResType, List<String>> RES_PROPERTY_NAMES = new HashMap<>();

    static {
        RES_PROPERTY_NAMES.put(EnumResType.PW, Arrays.asList("l2VcId", "pwID"));
        RES_PROPERTY_NAMES.put(EnumResType.EVI, Arrays.asList("eviName", "showName"));
    }

    /**
     * Fixes the inventory type queried by every GpInvQuery built here and the emsResTypeID written
     * into each ResInfo.
     */
    public abstract EnumResType getResType();

    /**
     * Called once per inventory row in generateResInfo; a ServiceException drops only that row,
     * which is then reported as queryResNull.
     */
    public abstract String parseMibIndex(Map<String, String> resInvKeyValues) throws ServiceException;

    public abstract String parseUniqueType(String mibIndex);

    /**
     * Runs after the base fields and mibIndex are set and before the record is stored, so it can
     * read them.
     */
    public abstract void addExAttr(ResInfo resInfo);

    /**
     * 初始化dsrcResID,resInsId,uuid
     *
     * @param ress           资源
     * @param totalOperResults 操作结果
     * @param operation  操作类型
     */
    public void initUpperLayerResInfo(Collection<UpperLayerResInfo> ress, ResOperResult<UpperLayerResInfo> totalOperResults,
                                      TestCaseOperation operation) {
        // The order matters: initDsrcResID sets resInsId, and initUuid reads resInsId to look up
        // the uuid. Other operations leave the resources unchanged.
        switch (operation) {
            case CREATE:
            case START:
                initDsrcResID(ress, getResType());
                initUuid(ress, totalOperResults);
                break;
            default:
                LOGGER.warn("don't need initUpperLayerResInfo when operation is {}.", operation.name());
                break;
        }
    }

    /**
     * 转化资源
     *
     * @param ress 资源
     * @param operResults 操作结果
     * @return 资源
     */
    public Collection<ResInfo> generateResInfo(Collection<UpperLayerResInfo> ress,
                                               ResOperResult<UpperLayerResInfo> operResults) {
        // Keys are dsrcResID. Resources that already failed, or that lack a dsrcResID, are left
        // out. Two resources with the same dsrcResID keep only the later one.
        Map<String, UpperLayerResInfo> dsrcResID2Res = processResInfos(ress, operResults);
        if (MapUtils.isEmpty(dsrcResID2Res)) {
            LOGGER.error("valid resInfo is empty.");
            return Collections.emptyList();
        }
        // One query object carries a dsrcResID filter value for every requested resource;
        // porcessTotalResults later scopes it to one data source at a time.
        GpInvQuery gpInvQuery = new GpInvQuery(getResType(), EnumSolutionType.ALL, false);
        for (Map.Entry<String, UpperLayerResInfo> dsrcResID2ResEntry : dsrcResID2Res.entrySet()) {
            gpInvQuery.addFilter("dsrcResID", dsrcResID2ResEntry.getKey());
        }
        Map<String, Map<String, String>> totalResults = new HashMap<>(0);
        porcessTotalResults(gpInvQuery, totalResults, dsrcResID2Res);
        if (MapUtils.isEmpty(totalResults)) {
            LOGGER.error("query gp inv of res empty.dsrcResIDSize={}", dsrcResID2Res.size());
            // An empty result fails every valid resource at once with the same reason.
            operResults.addResult(dsrcResID2Res.values(), false, "queryResNull");
            return Collections.emptyList();
        }
        // Both maps are keyed by dsrcResID. The second keeps each row's dsrcID so initEmsID can
        // map it to an emsID after the loop.
        Map<String, ResInfo> dsrcResID2resInfos = new HashMap<>(0);
        Map<String, Long> dsrcResID2DsrcID = new HashMap<>(0);
        for (Map.Entry<String, Map<String, String>> resultEntry : totalResults.entrySet()) {
            Map<String, String> invResKeyValues = resultEntry.getValue();
            String dsrcResID = invResKeyValues.get("dsrcResID");
            try {
                ResInfo resInfo = new ResInfo();
                resInfo.setCollectType(EnumCollectType.BULK);
                resInfo.setEmsResTypeID(getResType().getEmsResTypeID());
                resInfo.setDsrcResID(dsrcResID);
                // uuid, devID and dsrcID must be numeric text. Long.valueOf throws
                // NumberFormatException otherwise, and the ServiceException catch below does not
                // handle it.
                resInfo.setUuid(Long.valueOf(invResKeyValues.get("uuid")));
                resInfo.setShowName(invResKeyValues.get("showName"));
                resInfo.setNeResInsId(Long.valueOf(invResKeyValues.get("devID")));
                // 解析mibIndex
                resInfo.setMibIndex(parseMibIndex(invResKeyValues));
                addExAttr(resInfo);
                dsrcResID2resInfos.put(dsrcResID, resInfo);
                dsrcResID2DsrcID.put(dsrcResID, Long.valueOf(invResKeyValues.get("dsrcID")));
            } catch (ServiceException e) {
                // Only this row is lost; because it never reaches dsrcResID2resInfos, the loop
                // below marks its resource as queryResNull.
                LOGGER.error("parse resInfo ex.{}", invResKeyValues, e);
            }
        }

        // emsID is filled only for records whose dsrcID maps to a known EMS.
        initEmsID(dsrcResID2DsrcID, dsrcResID2resInfos);

        // Example: if A and B are requested and inventory returns only A, B is marked queryResNull
        // and the result holds only A's record.
        for (Map.Entry<String, UpperLayerResInfo> dsrcResID2ResEntry : dsrcResID2Res.entrySet()) {
            String dsrcResID = dsrcResID2ResEntry.getKey();
            ResInfo resInfo = dsrcResID2resInfos.get(dsrcResID);
            if (null == resInfo) {
                LOGGER.error("query gp inv of res null.dsrcResID={}", dsrcResID);
                operResults.addResult(dsrcResID2ResEntry.getValue(), false, "queryResNull");
            }
        }
        // Returns a values view of a HashMap, so the order is unspecified.
        return dsrcResID2resInfos.values();
    }

    /**
     * Resolves dsrcResID and resInsId in place for resources missing a dsrcResID or a uuid. Any
     * resource that cannot be resolved is only logged and left unchanged, so initUuid later
     * reports it as queryResInsIdNull.
     */
    public void initDsrcResID(Collection<UpperLayerResInfo> ress, EnumResType resType) {
        Map<String, List<UpperLayerResInfo>> emsUuid2ResInfos = new HashMap<>(0);
        Map<String, List<String>> neEmsUuid2Keys = new HashMap<>(0);
        processResInfo(ress, emsUuid2ResInfos, neEmsUuid2Keys, resType);
        // Known data sources, dsrcID to emsID; each NE query is repeated once per emsID.
        Map<Long, String> dsrcID2EmsIDs = InvQryUtil.getDsrcId();
        Set<String> neEmsUuids = neEmsUuid2Keys.keySet();
        Map<String, Map<String, String>> neEmsUuid2InvKeyValues = queryNeInvs(neEmsUuids, dsrcID2EmsIDs);
        // With no NE found, every collected resource stays unresolved.
        if (MapUtils.isEmpty(neEmsUuid2InvKeyValues)) {
            LOGGER.error("queryNeInvs empty.neEmsUuids={}", neEmsUuids);
            return;
        }
        Map<String, Map<String, Map<String, String>>> neUuid2KeyRes =
                queryResByNeUuidKey(neEmsUuid2InvKeyValues, neEmsUuid2Keys, neEmsUuids, resType);
        for (Map.Entry<String, List<UpperLayerResInfo>> emsUuid2ResInfoEntry : emsUuid2ResInfos.entrySet()) {
            String neEmsUuid = emsUuid2ResInfoEntry.getKey();
            List<UpperLayerResInfo> resLst = emsUuid2ResInfoEntry.getValue();
            Map<String, String> neInvKeyValues = neEmsUuid2InvKeyValues.get(neEmsUuid);
            if (MapUtils.isEmpty(neInvKeyValues)) {
                LOGGER.error("neInvKeyValues null. neEmsUuid={},resLst={}", neEmsUuid, resLst);
                continue;
            }
            // The NE uuid is the value that resource rows carry as devID, which links this NE to
            // its resources.
            String neUuid = neInvKeyValues.get("uuid");
            Map<String, Map<String, String>> key2Ress = neUuid2KeyRes.get(neUuid);
            if (MapUtils.isEmpty(key2Ress)) {
                LOGGER.error("key2Ress null. neUuid={}, res={}", neUuid, resLst);
                continue;
            }
            for (UpperLayerResInfo res : resLst) {
                // The resource's index-0 keyVal, turned to text, must equal the row's index-1
                // property value. A missing keyVal becomes "null" and normally finds nothing.
                Map<String, String> resKeyValues = key2Ress.get(String.valueOf(res.getKeyVals().get(RES_PROPERTY_NAMES.get(resType).get(0))));
                if (MapUtils.isEmpty(resKeyValues)) {
                    LOGGER.error("resKeyValues null. neEmsUuid={}, key={}, res={}",
                            neEmsUuid, res.getKeyVals().get(RES_PROPERTY_NAMES.get(resType).get(0)), res);
                    continue;
                }
                // resInsId takes the inventory uuid of the resource row, which initUuid then
                // resolves through InvIdInfoQuery.
                res.setDsrcResID(resKeyValues.get("dsrcResID"));
                res.setResInsId(resKeyValues.get("uuid"));
            }
        }
    }

    /**
     * 初始化uuid，并进行批量查询写入
     *
     * @param ress 资源
     * @param operResults 操作结果
     */
    public void initUuid(Collection<UpperLayerResInfo> ress, ResOperResult<UpperLayerResInfo> operResults) {
        // Resources that already have a uuid are left as they are. A missing resInsId is marked
        // queryResInsIdNull here because nothing further can be looked up for it.
        Map<String, UpperLayerResInfo> resInsId2Res = new HashMap<>(0);
        for (UpperLayerResInfo resInfo : ress) {
            if (!StringUtils.isEmpty(resInfo.getUuid())) {
                continue;
            }
            String resInsId = resInfo.getResInsId();
            if (StringUtils.isEmpty(resInsId)) {
                LOGGER.error("resInsId is empty. resInsId={}, resInfo={}", resInsId, JsonUtil.toJson(resInfo));
                operResults.addResult(resInfo, false, "queryResInsIdNull");
                continue;
            }
            // Two resources with the same resInsId keep only the later one in the map, so only
            // that one is updated below.
            resInsId2Res.put(resInsId, resInfo);
        }
        if (MapUtils.isEmpty(resInsId2Res)) {
            LOGGER.warn("resInsId2Res is empty.");
            return;
        }
        Set<String> resInsIds = resInsId2Res.keySet();
        // A single batch lookup for all pending resInsIds; an empty answer fails them all as
        // queryUuidNull.
        Map<String, InvIdInfo> resInsId2InvIdInfos = new InvIdInfoQuery().queryByResInsId(resInsIds);
        if (MapUtils.isEmpty(resInsId2InvIdInfos)) {
            LOGGER.error("resInsId2InvIdInfos empty. resInsIds={}", resInsIds);
            operResults.addResult(resInsId2Res.values(), false, "queryUuidNull");
            return;
        }
        for (Map.Entry<String, UpperLayerResInfo> resInsId2ResEntry : resInsId2Res.entrySet()) {
            String resInsId = resInsId2ResEntry.getKey();
            UpperLayerResInfo resInfo = resInsId2ResEntry.getValue();
            InvIdInfo invIdInfo = resInsId2InvIdInfos.get(resInsId);
            // Each resInsId missing from the answer, or answered without a uuid, fails only its
            // own resource.
            if (null == invIdInfo || StringUtils.isEmpty(invIdInfo.getUuid())) {
                LOGGER.warn("invIdInfo or uuid null. resInsId={},resInfo={}", resInsId, resInfo);
                operResults.addResult(resInfo, false, "queryUuidNull");
                continue;
            }
            resInfo.setUuid(invIdInfo.getUuid());
        }
    }

    /**
     * Sets emsID on each ResInfo from its dsrcID. If no data sources are known, it returns without
     * marking anything failed.
     */
    public void initEmsID(Map<String, Long> dsrcResID2DsrcID, Map<String, ResInfo> dsrcResID2ResInfos) {
        Map<Long, String> dsrcID2EmsID = InvQryUtil.getDsrcId();
        if (MapUtils.isEmpty(dsrcID2EmsID)) {
            return;
        }
        for (Map.Entry<String, Long> dsrcResID2DsrcIDEntry : dsrcResID2DsrcID.entrySet()) {
            String dsrcResID = dsrcResID2DsrcIDEntry.getKey();
            // Every key here was put into both maps in generateResInfo, so resInfo is never null.
            // The long is boxed back to Long for the lookup.
            long dsrcID = dsrcResID2DsrcIDEntry.getValue();
            ResInfo resInfo = dsrcResID2ResInfos.get(dsrcResID);
            String empID = dsrcID2EmsID.get(dsrcID);
            if (null == empID) {
                LOGGER.error("empID is null.{}", resInfo);
                continue;
            }
            resInfo.setEmsID(empID);
        }
    }

    /**
     * Builds the dsrcResID-keyed work set for generateResInfo.
     */
    public Map<String, UpperLayerResInfo> processResInfos(Collection<UpperLayerResInfo> resInfos,
                                                          ResOperResult<UpperLayerResInfo> operResult) {
        Map<String, UpperLayerResInfo> dsrcResID2Res = new HashMap<>(0);
        for (UpperLayerResInfo resInfo : resInfos) {
            // A resource already failed by an earlier step is dropped silently, so it is never
            // queried or reported twice.
            if (!operResult.isSuccess(resInfo)) {
                continue;
            }
            String dsrcResID = resInfo.getDsrcResID();
            if (null == dsrcResID) {
                LOGGER.error("dsrcResID is null.{}", resInfo);
                operResult.addResult(resInfo, false, "DsrcResIDNull");
                continue;
            }
            dsrcResID2Res.put(dsrcResID, resInfo);
        }
        return dsrcResID2Res;
    }

    /**
     * Runs the same query once per known data source and merges the rows into totalResults,
     * tagging each row with its resource's TEST_ID.
     */
    public void porcessTotalResults(GpInvQuery gpInvQuery, Map<String, Map<String, String>> totalResults,
                                     Map<String, UpperLayerResInfo> dsrcResID2ResInfo) {
        Map<Long, String> dsrcID2EmsIDs = InvQryUtil.getDsrcId();
        // 由于GpInvQuery全称搜索属性为dsrcID,因此采用分别填充dsrcID查询并进行汇总
        for (Map.Entry<Long, String> dsrcID2EmsIDEntry : dsrcID2EmsIDs.entrySet()) {
            // Replacing the list on each pass confines each query to one data source.
            gpInvQuery.setDsrcIDList(new String[]{dsrcID2EmsIDEntry.getValue()});
            Map<String, Map<String, String>> tmpResults = InvQryUtil.addDsrcID((Map) gpInvQuery.queryQuietly());
            if (!MapUtils.isEmpty(tmpResults)) {
                // Drops rows whose dsrcResID was not requested; after this, every remaining row
                // finds its resource.
                tmpResults.entrySet().removeIf(entry ->
                        Objects.isNull(dsrcResID2ResInfo.get(entry.getValue().get("dsrcResID"))));
                // The Optional fallbacks only cover a resource with null keyVals. A resource
                // without a TEST_ID entry stores the text "null".
                tmpResults.forEach((key, value) -> {
                    Map<String, Object> keyVals = Optional.ofNullable(dsrcResID2ResInfo.get(value.get("dsrcResID")))
                            .orElse(new UpperLayerResInfo()).getKeyVals();
                    value.put(TEST_ID, String.valueOf(Optional.ofNullable(keyVals).orElse(new HashMap<>()).get(TEST_ID)));
                });
                // Rows with the same key from a later data source overwrite earlier ones.
                totalResults.putAll(tmpResults);
            }
        }
    }

    /**
     * emsUuid2ResInfos: key：NeEmsUuid， value: List<UpperLayerResInfo>
     * neEmsUuid2Keys: key: NeEmsUuid, value: List<Key>, Key用唯一键(Evi为eviName, pw为l2VcId)，
     *
     * @param resInfos 资源
     * @param emsUuid2ResInfos NeEmsUuid与资源的映射
     * @param neEmsUuid2Keys NeEmsUuid与唯一键的映射
     * @param resType 资源类型
     */
    private void processResInfo(Collection<UpperLayerResInfo> resInfos, Map<String, List<UpperLayerResInfo>> emsUuid2ResInfos,
                                Map<String, List<String>> neEmsUuid2Keys, EnumResType resType) {
        // Only resources missing a dsrcResID or a uuid are grouped; the two maps share the same NE
        // emsUuid keys.
        for (UpperLayerResInfo resInfo : resInfos) {
            String dsrcResID = resInfo.getDsrcResID();
            if (StringUtils.isEmpty(dsrcResID) || StringUtils.isEmpty(resInfo.getUuid())) {
                String neEmsUuid = resInfo.getNeEmsUuid();
                // An absent keyVal becomes "null" through String.valueOf, which is not empty and
                // so passes the check below.
                String key = String.valueOf(resInfo.getKeyVals().get(RES_PROPERTY_NAMES.get(resType).get(0)));
                if (StringUtils.isEmpty(neEmsUuid) || StringUtils.isEmpty(key)) {
                    LOGGER.error("neEmsUuid or key invalid.{}", resInfo);
                    continue;
                }
                // The list of keys keeps duplicates and stays in step with the list of resources
                // for the same NE.
                if (!emsUuid2ResInfos.containsKey(neEmsUuid)) {
                    emsUuid2ResInfos.put(neEmsUuid, new ArrayList<>(0));
                }
                List<UpperLayerResInfo> resInfoList = emsUuid2ResInfos.get(neEmsUuid);
                resInfoList.add(resInfo);
                if (!neEmsUuid2Keys.containsKey(neEmsUuid)) {
                    neEmsUuid2Keys.put(neEmsUuid, new ArrayList<>(0));
                }
                List<String> keys = neEmsUuid2Keys.get(neEmsUuid);
                keys.add(key);
            }
        }
    }

    /**
     * 根据emsUuid查询NE的uuid、dsrcResID(fdn)，
     * 再收集所有fdn，在各dsrcID范围内查询NE的dsrcResID
     *
     * @param neEmsUuids NE的emsUuid
     * @param dsrcID2EmsIDs dsrcID与emsID的映射
     * @return NeEmsUuid与NE属性的映射
     */
    private Map<String, Map<String, String>> queryNeInvs(Set<String> neEmsUuids, Map<Long, String> dsrcID2EmsIDs) {
        // emsUuid，fdn
        Map<String, String> neEmsUuid2Fdn = new HashMap<>(0);
        try {
            // First step: looks up NEs by emsUuid and asks for uuid, dsrcResID and property
            // "1902". The code reads property "1902" back as the emsUuid.
            InvQueryData invQueryData = InvQryUtil.qryInvByEmsUUid(
                "1010",
                Arrays.asList(InventorySetting.COMMON.UUID.getValue(),
                    InventorySetting.COMMON.DSRCRESID.getValue(),
                    "1902"
                ),
                new ArrayList<>(neEmsUuids));
            Map<String, Map<String, List<String>>> inv = InvQueryDataUtil.getExistInvs(invQueryData);
            LOGGER.warn("inv: {}", JsonUtil.toJson(inv));
            for (Map.Entry<String, Map<String, List<String>>> entry : inv.entrySet()) {
                // The property value comes back as a list and is flattened through its text form,
                // so [abc] becomes abc. Two values would give "a, b" and fail the contains check.
                // Any row with an empty or unrequested emsUuid, or an empty fdn, is skipped, so
                // only that NE is left out of the lookup.
                String emsUUid = entry.getValue().get("1902")
                        .toString().replace("[", "").replace("]", "");
                if (StringUtils.isEmpty(emsUUid) || !neEmsUuids.contains(emsUUid)) {
                    LOGGER.error("emsUUid is empty or invalid.");
                    continue;
                }
                String fdn = entry.getValue().get(InventorySetting.COMMON.DSRCRESID.getValue())
                        .toString().replace("[", "").replace("]", "");
                if (StringUtils.isEmpty(fdn)) {
                    LOGGER.error("fdn is empty, emsUUid: {}", emsUUid);
                    continue;
                }
                // If several rows give the same emsUuid, the later fdn wins.
                neEmsUuid2Fdn.put(emsUUid, fdn);
            }
        } catch (ServiceException e) {
            // A failed first query ends the lookup with an empty map, so initDsrcResID stops and
            // leaves every resource unchanged.
            LOGGER.error("ServiceException occur, errorMsg: {}", e.getMessage());
            return Collections.emptyMap();
        }

        if (MapUtils.isEmpty(neEmsUuid2Fdn)) {
            LOGGER.error("queryFdns empty. emsUuids={}", neEmsUuids);
            return Collections.emptyMap();
        }
        // processNeEmsUuid2Fdn looks rows up by fdn, so this query groups by dsrcResID; initDsrcResID
        // reads the NE uuid of each row.
        Map<String, Map<String, String>> fdn2InvKeyValues = queryInvByFdn(neEmsUuid2Fdn.values(),
                EnumResType.NE, dsrcID2EmsIDs, "dsrcResID", "uuid");
        // Second step: an empty answer means no NE could be resolved.
        if (MapUtils.isEmpty(fdn2InvKeyValues)) {
            LOGGER.error("queryFdns empty. emsUuids={}", neEmsUuids);
            return Collections.emptyMap();
        }
        Map<String, Map<String, String>> neEmsUuid2InvKeyValues = new HashMap<>(0);
        // Joins the emsUuid to fdn map with the fdn-keyed rows, so the final keys are NE emsUuids.
        processNeEmsUuid2Fdn(neEmsUuid2Fdn, fdn2InvKeyValues, neEmsUuid2InvKeyValues);
        return neEmsUuid2InvKeyValues;
    }

    /**
     * Returns NE uuid, then resource key, then resource row. The reverse map assumes each NE uuid
     * belongs to one emsUuid; if not, the later emsUuid wins.
     */
    private Map<String, Map<String, Map<String, String>>> queryResByNeUuidKey(
            Map<String, Map<String, String>> neEmsUuid2InvKeyValues, Map<String, List<String>> neEmsUuid2Keys,
            Set<String> neEmsUuids, EnumResType resType) {
        Map<String, String> neUuid2EmsUuids = new HashMap<>(0);
        for (Map.Entry<String, Map<String, String>> neEmsUuid2InvKeyValueEntry : neEmsUuid2InvKeyValues.entrySet()) {
            neUuid2EmsUuids.put(neEmsUuid2InvKeyValueEntry.getValue().get("uuid"), neEmsUuid2InvKeyValueEntry.getKey());
        }
        GpInvQuery gpInvQuery = new GpInvQuery(resType, EnumSolutionType.ALL, false);
        String keyName = RES_PROPERTY_NAMES.get(resType).get(1);
        // keyName is requested so that each returned row can be matched back to a requested key.
        gpInvQuery.setPropertyList(new String[]{"dsrcResID", "uuid", "dsrcID", "devID", "showName", keyName});
        // 查询条件
        gpInvQuery.addFilters("devID", neUuid2EmsUuids.keySet());
        gpInvQuery.addFilters(keyName, getIdFromIds(neEmsUuid2Keys));
        InvQryUtil.setDefaultDsrcIDList(gpInvQuery);
        Map<String, Map<String, String>> resFdn2KeyValues = InvQryUtil.addDsrcID((Map) gpInvQuery.queryQuietly());
        if (MapUtils.isEmpty(resFdn2KeyValues)) {
            LOGGER.error("resFdn2KeyValues empty.neEmsUuids={}", neEmsUuids);
            return Collections.emptyMap();
        }
        Map<String, Map<String, Map<String, String>>> neUuid2KeyRes = new HashMap<>(0);
        for (Map.Entry<String, Map<String, String>> resFdn2KeyValueEntry : resFdn2KeyValues.entrySet()) {
            Map<String, String> resInvKeyValues = resFdn2KeyValueEntry.getValue();
            String neUuid = resInvKeyValues.get("devID");
            String key = resInvKeyValues.get(keyName);
            String neEmsUuid = neUuid2EmsUuids.get(neUuid);
            // devID comes from the filter set, so it maps to an emsUuid that has a key list.
            List<String> oldKeys = neEmsUuid2Keys.get(neEmsUuid);
            if (!oldKeys.contains(key)) {
                LOGGER.warn("neEmsUuid key not fit. neEmsUuid={}, key={}, oKey={}", neEmsUuid, key, oldKeys);
                continue;
            }
            // If two rows share an NE and a key, the later row replaces the earlier one.
            Map<String, Map<String, String>> key2Res = neUuid2KeyRes.computeIfAbsent(neUuid, k -> new HashMap<>(0));
            key2Res.put(key, resInvKeyValues);
        }
        return neUuid2KeyRes;
    }


    /**
     * Returns without querying when there are no fdns or no data sources. Otherwise it runs one
     * query per data source and merges the rows, with later rows overwriting earlier ones.
     */
    private Map<String, Map<String, String>> queryInvByFdn(Collection<String> fdns,
                                                           EnumResType resType, Map<Long, String> dsrcID2EmsIDs, String... propertyNames) {
        if (CollectionUtils.isEmpty(fdns) || MapUtils.isEmpty(dsrcID2EmsIDs)) {
            return Collections.emptyMap();
        }
        Map<String, Map<String, String>> fdn2ResInvs = new HashMap<>(0);
        GpInvQuery gpInvQuery = new GpInvQuery(resType, EnumSolutionType.ALL, false);
        gpInvQuery.setPropertyList(propertyNames);
        gpInvQuery.setGroupAttrName("dsrcResID");
        gpInvQuery.addFilters("dsrcResID", fdns);
        // 由于GpInvQuery全称搜索属性为dsrcID,因此采用分别填充dsrcID查询并进行汇总
        for (Map.Entry<Long, String> dsrcID2EmsIDEntry : dsrcID2EmsIDs.entrySet()) {
            gpInvQuery.setDsrcIDList(new String[]{dsrcID2EmsIDEntry.getValue()});
            Map<String, Map<String, String>> tmpResults = InvQryUtil.addDsrcID((Map) gpInvQuery.queryQuietly());
            if (!MapUtils.isEmpty(tmpResults)) {
                fdn2ResInvs.putAll(tmpResults);
            }
        }
        return fdn2ResInvs;
    }

    /**
     * An NE whose fdn returned no row is left out, so initDsrcResID logs its resources as having
     * null neInvKeyValues.
     */
    private void processNeEmsUuid2Fdn(Map<String, String> neEmsUuid2Fdn,
                                      Map<String, Map<String, String>> fdn2InvKeyValues,
                                      Map<String, Map<String, String>> neEmsUuid2InvKeyValues) {
        for (Map.Entry<String, String> neEmsUuid2FdnEntry : neEmsUuid2Fdn.entrySet()) {
            String neEmsUuid = neEmsUuid2FdnEntry.getKey();
            String neFdn = neEmsUuid2FdnEntry.getValue();
            Map<String, String> neInvKeyValues = fdn2InvKeyValues.get(neFdn);
            if (MapUtils.isEmpty(neInvKeyValues)) {
                LOGGER.error("neInvKeyValues empty. neFdn={}", neFdn);
                continue;
            }
            neEmsUuid2InvKeyValues.put(neEmsUuid, neInvKeyValues);
        }
    }

    /**
     * Merges all NE key lists into one deduplicated set, used as the keyName filter values.
     */
    private Set<String> getIdFromIds(Map<String, List<String>> idMaps) {
        Set<String> ids = new HashSet<>(0);
        for (Map.Entry<String, List<String>> entry : idMaps.entrySet()) {
            ids.addAll(entry.getValue());
        }
        return ids;
    }

}
