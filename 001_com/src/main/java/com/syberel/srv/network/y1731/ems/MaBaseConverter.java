/*
 * Converts MABase objects between the upper-layer form and the EMS form, using inventory to swap a
 * VC id or EVI name for the resource fdn stored there, and back. In the request direction,
 * toEmsObj groups objects by the NE id in their key and looks each NE up in inventory. It queries
 * PW resources for objects identified by iVLL and EVI resources for objects that carry a
 * poServiceFdn. emsID2ConvertObj then writes the found fdn into each EMS object and files it under
 * its EMS id. In the response direction, forSuperObj resolves each object's poServiceFdn through
 * inventory and writes back the PW id into iVLL or the EVI show name into poServiceFdn. Failures
 * are recorded per object through the inherited scanner, except when a PW or EVI query returns
 * nothing, which throws.
 */
package com.syberel.srv.network.y1731.ems;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.network.y1731.ems.EthOAMModelKey;
import com.huawei.sqm.network.y1731.ems.MABase;
import com.huawei.sqm.network.y1731.ems.U2AMO;
import com.huawei.sqm.platform.inv.DsrcMappingQuery;
import com.huawei.sqm.platform.inv.EnumResType;
import com.huawei.sqm.platform.inv.EnumSolutionType;
import com.huawei.sqm.platform.inv.GpInvQuery;
import com.syberel.cbb.common.util.MapUtils;
import com.syberel.srv.network.testmgr.util.InvQryUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ma服务映射fdn转换器
 *
 */
public class MaBaseConverter extends AbstractFdnConverter<MABase> {
    private static final Logger LOGGER = LoggerFactory.getLogger(MaBaseConverter.class);

    /**
     * These inventory property names serve both as query columns and as keys of the returned
     * property maps; DSRC_RES_ID is the property read as the resource fdn.
     */
    private static final String PW_ID = "pwID";

    private static final String DSRC_RES_ID = "dsrcResID";

    private static final String SHOW_NAME = "showName";

    private static final String DEV_ID = "devID";

    @Override
    public String supportClassName() {
        return MABase.class.getName();
    }

    /**
     * All four maps are keyed by the NE id from each object's key. The EMS-side and super-side
     * lists are filled in the same order, so index i in one matches index i in the other, and
     * emsID2ConvertObj relies on that. The other two maps collect the EVI names and VC ids to look
     * up for each NE.
     */
    @Override
    public Map<Integer, Map<U2AMO, U2AMO>> toEmsObj(Map<U2AMO, U2AMO> convertObjs) {
        Map<String, List<MABase>> neEmsUuid2EmsObjs = new HashMap<>();
        Map<String, List<MABase>> neEmsUuid2SuperObjs = new HashMap<>();
        Map<String, List<String>> neEmsUuid2EviNames = new HashMap<>();
        Map<String, List<String>> neEmsUuid2VcIds = new HashMap<>();
        Optional.ofNullable(convertObjs.entrySet()).ifPresent(entrySet -> entrySet.stream().forEach(entry -> {
            MABase superObj = (MABase) entry.getKey();
            // An object with no key or no NE id gets a failure result and is left out of every
            // map, so it produces no EMS object.
            OperationResult checkResult = checkReqConvertObj(superObj); //校验网元ID，不合法则过滤
            if (null != checkResult) {
                scanner.addResult(superObj, checkResult);
                return;
            }
            String neEmsUuid = superObj.getFdn().getNeID();
            MapUtils.putListValue(neEmsUuid2EmsObjs, neEmsUuid, (MABase) entry.getValue());
            MapUtils.putListValue(neEmsUuid2SuperObjs, neEmsUuid, superObj);
            // An object is looked up by EVI name when poServiceFdn is set, otherwise by its iVLL
            // as a VC id. For example, an empty poServiceFdn with iVLL 100 puts "100" in that NE's
            // VC list. emsID2ConvertObj rebuilds the lookup key with the same rule.
            String eviName = superObj.getPoServiceFdn(); //先查evi再查vc
            if (StringUtils.isNotEmpty(eviName)) {
                List<String> resKeys = neEmsUuid2EviNames.computeIfAbsent(neEmsUuid, k -> new ArrayList<>());
                resKeys.add(eviName);
                return;
            }
            List<String> resKeys = neEmsUuid2VcIds.computeIfAbsent(neEmsUuid, k -> new ArrayList<>());
            resKeys.add(String.valueOf(superObj.getiVLL()));
        }));

        // 通过dsrID得到db信息和emsID的映射关系
        Map<Long, String> dsrcID2EmsIDs = InvQryUtil.getDsrcId();
        Set<String> neEmsUuids = neEmsUuid2EmsObjs.keySet(); // 设备uuid
        // The result is keyed by the same NE ids, and its property maps are later read for
        // "dsrcID" and "uuid". An empty result marks every object as failed and returns no
        // conversion.
        Map<String, Map<String, String>> neEmsUuid2InvKeyValues = queryNeInvs(neEmsUuids, dsrcID2EmsIDs);
        // 如果查库失败，返回空结果
        if (MapUtils.isEmpty(neEmsUuid2InvKeyValues)) {
            LOGGER.error("queryNeInvs empty.neEmsUuids={}", neEmsUuids);
            Optional.ofNullable(neEmsUuid2SuperObjs.values())
                    .ifPresent(vals -> vals.stream().forEach(
                            lst -> scanner.addResults(lst, new OperationResult(false, "queryInvNeFail"))));
            return Collections.emptyMap();
        }
        //是否查vc即vcid
        Map<String, Map<String, String>> neUuid2KeyFdn = new HashMap<>();
        if (!neEmsUuid2VcIds.isEmpty()) {
            neUuid2KeyFdn.putAll(queryPwFdnByNeUuidVcId(neEmsUuid2InvKeyValues, neEmsUuid2SuperObjs, neEmsUuid2VcIds,
                    neEmsUuids)); // neUuid2VcId2KeyFdn
        }
        if (!neEmsUuid2EviNames.isEmpty()) {
            //是否查evi即evi名字
            Map<String, Map<String, String>> neUuid2EviNameFdn =
                    queryEviFdnByNeUuidEviName(neEmsUuid2InvKeyValues, neEmsUuid2SuperObjs, neEmsUuid2EviNames,
                            neEmsUuids);
            // EVI entries are merged into the same per-NE map as the VC entries instead of
            // replacing it, so an NE that has both kinds keeps all its keys.
            neUuid2EviNameFdn.entrySet()
                    .stream()
                    .forEach(entry -> {
                        Map<String, String> key2Fdn = neUuid2KeyFdn.computeIfAbsent(entry.getKey(), k -> new HashMap<>());
                        key2Fdn.putAll(entry.getValue());
                    });
        }
        return emsID2ConvertObj(neEmsUuid2EmsObjs, neEmsUuid2SuperObjs, dsrcID2EmsIDs, neEmsUuid2InvKeyValues,
                neUuid2KeyFdn);
    }

    /**
     * Each NE group is dropped as a whole, with one failure result per object, when its inventory
     * entry, numeric dsrcID, numeric EMS id or fdn map is missing. Otherwise each object's key is
     * resolved to an fdn one at a time.
     */
    private Map<Integer, Map<U2AMO, U2AMO>> emsID2ConvertObj(Map<String, List<MABase>> neEmsUuid2EmsObjs,
            Map<String, List<MABase>> neEmsUuid2SuperObjs, Map<Long, String> dsrcID2EmsIDs,
            Map<String, Map<String, String>> neEmsUuid2InvKeyValues, Map<String, Map<String, String>> neUuid2KeyFdn) {
        Map<Integer, Map<U2AMO, U2AMO>> emsID2ConvertObjs = new HashMap<>();
        for (Map.Entry<String, List<MABase>> neEmsUuid2EmsObjEntry : neEmsUuid2EmsObjs.entrySet()) {
            String neEmsUuid = neEmsUuid2EmsObjEntry.getKey();
            List<MABase> emsObjs = neEmsUuid2EmsObjEntry.getValue();
            List<MABase> superObjs = neEmsUuid2SuperObjs.get(neEmsUuid);
            Map<String, String> neInvKeyValues = neEmsUuid2InvKeyValues.get(neEmsUuid);
            if (MapUtils.isEmpty(neInvKeyValues)) {
                LOGGER.error("neInvKeyValues null. neEmsUuid={},superObj={}", neEmsUuid, superObjs);
                scanner.addResults(superObjs, new OperationResult(false, "queryInvNeFail"));
                continue;
            }
            String neDsrcID = neInvKeyValues.get("dsrcID");
            if (!StringUtils.isNumeric(neDsrcID)) {
                LOGGER.error("neDsrcID is invalid. dsrcID={}, neEmsUuid={}", neDsrcID, neEmsUuid);
                scanner.addResults(superObjs, new OperationResult(false, "getEmsIDFail"));
                continue;
            }
            // The EMS id comes from the NE's dsrcID through the dsrcID-to-EMS mapping loaded in
            // toEmsObj. It must be numeric because it is parsed into the Integer key of the
            // result.
            String emsID = DsrcMappingQuery.getEmsID(Long.valueOf(neDsrcID), dsrcID2EmsIDs);
            if (!StringUtils.isNumeric(emsID)) {
                LOGGER.error("emsID null. neEmsUuid={}, neDsrcID={}, superObj={}", neEmsUuid, neDsrcID, superObjs);
                scanner.addResults(superObjs, new OperationResult(false, "getEmsIDFail"));
                continue;
            }
            // The fdn map is keyed by the NE's inventory uuid, so the NE id is first translated
            // through its inventory properties.
            String neUuid = neInvKeyValues.get("uuid");
            Map<String, String> key2Fdn = neUuid2KeyFdn.get(neUuid);
            if (MapUtils.isEmpty(key2Fdn)) {
                LOGGER.error("key2Fdn null. neUuid={}, superObj={}", neUuid, superObjs);
                scanner.addResults(superObjs, new OperationResult(false, "queryInvPwFail"));
                continue;
            }
            // emsObjs and superObjs were filled in step, so the same index pairs each EMS object
            // with its source. The key is rebuilt from the EMS object with the rule used in
            // toEmsObj, so it only matches when the EMS object carries the same poServiceFdn or
            // iVLL as its source.
            for (int i = 0; i < emsObjs.size(); i++) {
                MABase emsObj = emsObjs.get(i);
                String key = StringUtils.isEmpty(emsObj.getPoServiceFdn()) ? String.valueOf(emsObj.getiVLL())
                        : emsObj.getPoServiceFdn();
                String fdn = key2Fdn.get(key);
                if (StringUtils.isEmpty(fdn)) {
                    LOGGER.error("resFdn null. neEmsUuid={}, key={}, superObj={}", neEmsUuid, key, superObjs);
                    scanner.addResult(superObjs.get(i), new OperationResult(false, "queryPwFdnFail"));
                } else {
                    MABase superObj = superObjs.get(i);
                    // The EMS object's poServiceFdn is overwritten with the inventory fdn. A
                    // missing key fails only that object and leaves the rest of the group.
                    emsObj.setPoServiceFdn(fdn);
                    addEmsObj(Integer.valueOf(emsID), superObj, emsObj, emsID2ConvertObjs);
                }
            }
        }
        return emsID2ConvertObjs;
    }

    /**
     * In the reverse direction only the filtered objects are processed. Their poServiceFdn values
     * are translated to inventory fdns, and both the PW and the EVI inventory are queried with the
     * same fdn set, since an object may refer to either.
     */
    @Override
    public void forSuperObj(Map<Integer, List<U2AMO>> emsID2convertObjs) {
        Map<Integer, List<U2AMO>> filterEmsID2convertObjs = filterRspObjs(emsID2convertObjs);
        if (MapUtils.isEmpty(filterEmsID2convertObjs)) {
            LOGGER.warn("filterEmsID2convertObjs empty.");
            return;
        }
        Map<String, String> emsFdn2Fdn = queryFdn(filterEmsID2convertObjs); //ems&fdn
        // 通过dsrID得到db信息和emsID的映射关系
        Map<Long, String> dsrcID2EmsIDs = InvQryUtil.getDsrcId();
        Set<String> emsFdns = emsFdn2Fdn.keySet();
        Map<String, Map<String, String>> pwFdn2InvKeyValues = queryInvByFdn(emsFdns, EnumResType.PW, dsrcID2EmsIDs,
                DSRC_RES_ID, PW_ID); //查询pw
        Map<String, Map<String, String>> eviFdn2InvKeyValues = queryInvByFdn(emsFdns, EnumResType.EVI, dsrcID2EmsIDs,
                DSRC_RES_ID, SHOW_NAME); // 查询evi
        //pw校验
        if (!MapUtils.isEmpty(pwFdn2InvKeyValues)) {
            // The PW pass must run before the EVI pass. The PW pass changes only iVLL, while the
            // EVI pass replaces poServiceFdn, which getFdn reads to find each object. Reversing
            // them would make the PW pass look up show names.
            covertFdn2KeyVal(filterEmsID2convertObjs, emsFdn2Fdn, pwFdn2InvKeyValues);
        }
        // evi校验
        if (!MapUtils.isEmpty(eviFdn2InvKeyValues)) {
            covertEviFdn2KeyVal(filterEmsID2convertObjs, emsFdn2Fdn, eviFdn2InvKeyValues);
        }
        // vc/evi均查不到log打印
        if (MapUtils.isEmpty(pwFdn2InvKeyValues) && MapUtils.isEmpty(eviFdn2InvKeyValues)) {
            LOGGER.warn("query pwFdn2InvKeyValues and eviFdn2InvKeyValues empty. fdns is {}.", emsFdns);
        }
    }

    /**
     * Writes the PW id found for each object's fdn into iVLL. An object whose poServiceFdn is
     * empty, whose fdn has no PW entry or whose pwID is unusable is left unchanged, with only a
     * log. Both passes run over all objects, so an EVI object logs a PW miss here, and a PW object
     * logs an EVI miss in the other pass.
     */
    private void covertFdn2KeyVal(Map<Integer, List<U2AMO>> filterEmsID2convertObjs, Map<String, String> emsFdn2Fdn,
            Map<String, Map<String, String>> pwFdn2InvKeyValues) {
        filterEmsID2convertObjs.entrySet().stream().forEach(entry -> entry.getValue().stream().forEach(ele -> {
            MABase superObj = (MABase) ele;
            String emsFdn = getFdn(superObj);
            if (StringUtils.isEmpty(emsFdn)) {
                return;
            }
            String fdn = emsFdn2Fdn.get(emsFdn);
            Map<String, String> pwInvKeyValues = pwFdn2InvKeyValues.get(fdn);
            if (MapUtils.isEmpty(pwInvKeyValues)) {
                LOGGER.error("get pwInvKeyValues null.emsFdn={},fdn={}", emsFdn, fdn);
                return;
            }
            String vcIDStr = pwInvKeyValues.get(PW_ID);
            // pwID must fit in an int. isNumeric only checks for digits, so a longer value is
            // logged and skipped.
            if (!StringUtils.isNumeric(vcIDStr)) {
                LOGGER.error("pwID invalid. pwID={},emsFdn={},fdn={}", vcIDStr, emsFdn, fdn);
                return;
            }
            try {
                superObj.setiVLL(Integer.parseInt(vcIDStr));
            } catch (NumberFormatException e) {
                LOGGER.error("pwID out of range. pwID={},emsFdn={},fdn={}", vcIDStr, emsFdn, fdn);
            }
        }));
    }

    /**
     * Replaces poServiceFdn with the EVI show name found for the object's fdn, which is the name
     * form that toEmsObj looks up by. A missing entry or an empty name leaves the object
     * unchanged.
     */
    private void covertEviFdn2KeyVal(Map<Integer, List<U2AMO>> filterEmsID2convertObjs, Map<String, String> emsFdn2Fdn,
            Map<String, Map<String, String>> eviFdn2InvKeyValues) {
        filterEmsID2convertObjs.entrySet().stream().forEach(entry -> entry.getValue().stream().forEach(ele -> {
            MABase superObj = (MABase) ele;
            String emsFdn = getFdn(superObj);
            if (StringUtils.isEmpty(emsFdn)) {
                return;
            }
            String fdn = emsFdn2Fdn.get(emsFdn);
            Map<String, String> eviInvKeyValues = eviFdn2InvKeyValues.get(fdn);
            if (MapUtils.isEmpty(eviInvKeyValues)) {
                LOGGER.error("get eviInvKeyValues null.emsFdn={},fdn={}", emsFdn, fdn);
                return;
            }
            String showName = eviInvKeyValues.get(SHOW_NAME);
            if (StringUtils.isEmpty(showName)) {
                LOGGER.error("eviKeyVal invalid. eviName={},emsFdn={},fdn={}", showName, emsFdn, fdn);
                return;
            }
            superObj.setPoServiceFdn(showName);
        }));
    }

    @Override
    protected EnumResType getEnumResType() {
        return EnumResType.PW;
    }

    @Override
    protected String getFdn(MABase convertObj) {
        return convertObj.getPoServiceFdn();
    }

    @Override
    protected boolean supporRspConvert(MABase convertObj) {
        String poServiceFdn = convertObj.getPoServiceFdn();
        return !StringUtils.isEmpty(poServiceFdn);
    }

    // O->O(EMS)没有用的话就需要过滤掉
    protected OperationResult checkReqConvertObj(MABase convertObj) {
        // Returns null when the object is usable; a non-null result is the failure to record
        // against it.
        EthOAMModelKey fdn = convertObj.getFdn();
        if (null == fdn) {
            return new OperationResult(false, "maBaseFdnNull");
        }
        String neID = fdn.getNeID();
        if (StringUtils.isEmpty(neID)) {
            return new OperationResult(false, "maBaseFdnNeIDNull");
        }
        return null;
    }

    // 通过vcId查询pw的fdn
    private Map<String, Map<String, String>> queryPwFdnByNeUuidVcId(
            Map<String, Map<String, String>> neEmsUuid2InvKeyValues,
            Map<String, List<MABase>> neEmsUuid2SuperObjs,
            Map<String, List<String>> neEmsUuid2VcIds,
            Set<String> neEmsUuids) {
        // Reverses the NE inventory map into inventory uuid to NE id, so PW rows, which name their
        // device by uuid, can be tied back to the VC ids requested for that NE.
        Map<String, String> neUuid2EmsUuids = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> neEmsUuid2InvKeyValueEntry : neEmsUuid2InvKeyValues.entrySet()) {
            neUuid2EmsUuids.put(neEmsUuid2InvKeyValueEntry.getValue().get("uuid"), neEmsUuid2InvKeyValueEntry.getKey());
        }
        // 封装查询pw的对象
        GpInvQuery gpInvQuery = new GpInvQuery(EnumResType.PW, EnumSolutionType.ALL, false);
        gpInvQuery.setPropertyList(new String[]{DSRC_RES_ID, "dsrcID", DEV_ID, SHOW_NAME, PW_ID});
        // 指定ne
        gpInvQuery.addFilters(DEV_ID, neUuid2EmsUuids.keySet());
        // 按vcId过滤
        gpInvQuery.addFilters(PW_ID, getIdFromIds(neEmsUuid2VcIds)); // neEmsUuid2VcIds = ne:id
        InvQryUtil.setDefaultDsrcIDList(gpInvQuery);
        Map<String, Map<String, String>> pwFdn2KeyValues = InvQryUtil.addDsrcID((Map) gpInvQuery.queryQuietly());
        // An empty result fails every object of every NE, including those waiting on an EVI
        // lookup. The exception then stops toEmsObj before the EVI query runs.
        if (MapUtils.isEmpty(pwFdn2KeyValues)) {
            LOGGER.error("pwFdn2KeyValues empty.neEmsUuids={}", neEmsUuids);
            for (List<MABase> superObjs : neEmsUuid2SuperObjs.values()) {
                scanner.addResults(superObjs, new OperationResult(false, "queryInvPwFail"));
            }
            throw new IllegalArgumentException(String.format(Locale.ROOT, "pwFdn2KeyValues empty.neEmsUuids=%s",
                    neEmsUuids));
        }
	
		Map<String,Map<String,String>> neUuid2VcIdFdn = new HashMap<>();
		// A row is kept only if its pwID was requested for the NE that owns it. For example, if NE
		// A asks for 100 and NE B for 200, a row for A with id 200 is dropped. Kept rows map uuid,
		// then VC id, to the PW's dsrcResID.
		for (Map.Entry<String,Map<String,String>> pwFdn2KeyValueEntry:pwFdn2KeyValues.entrySet()){
			Map<String,String> pwInvKeyValues = pwFdn2KeyValueEntry.getValue();
			String neUuid = pwInvKeyValues.get(DEV_ID);
			String vcId = pwInvKeyValues.get(PW_ID);
			String neEmsUuid  = neUuid2EmsUuids.get(neUuid);
			List<String> oldVcIds = neEmsUuid2VcIds.get(neEmsUuid);
			if (oldVcIds == null || !oldVcIds.contains(vcId)){
				LOGGER.warn("neEmsUuid vcId not fit. neEmsUuid={}, vcId={}, oVcId={}",
						neEmsUuid,vcId,JsonUtil.toJson(oldVcIds));
				continue;
			}
			Map<String,String> vcId2Fdn = neUuid2VcIdFdn.computeIfAbsent(neUuid,k -> new HashMap<>());
			String fdn = pwInvKeyValues.get(DSRC_RES_ID);
			vcId2Fdn.put(vcId,fdn);
        }
        return neUuid2VcIdFdn;
    }

    //通过evi名称查询fdn
    private Map<String, Map<String, String>> queryEviFdnByNeUuidEviName(
            Map<String, Map<String, String>> neEmsUuid2InvKeyValues, 
            Map<String, List<MABase>> neEmsUuid2SuperObjs, 
            Map<String, List<String>> neEmsUuid2EviNames, 
            Set<String> neEmsUuids) {
        Map<String, String> neUuid2EmsUuids = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> neEmsUuid2InvKeyValueEntry : neEmsUuid2InvKeyValues.entrySet()) {
            neUuid2EmsUuids.put(neEmsUuid2InvKeyValueEntry.getValue().get("uuid"), neEmsUuid2InvKeyValueEntry.getKey());
        }

        // Mirrors the PW lookup for EVIs, matching rows by show name instead of pwID and returning
        // inventory NE uuid to EVI name to the EVI's dsrcResID.
        GpInvQuery gpInvQuery = new GpInvQuery(EnumResType.EVI, EnumSolutionType.ALL, false);
        gpInvQuery.setPropertyList(new String[]{DSRC_RES_ID, "dsrcID", DEV_ID, SHOW_NAME});
        gpInvQuery.addFilters(DEV_ID, neUuid2EmsUuids.keySet());
        gpInvQuery.addFilters(SHOW_NAME, getIdFromIds(neEmsUuid2EviNames)); //根据eiv名称过滤
        InvQryUtil.setDefaultDsrcIDList(gpInvQuery);
        Map<String, Map<String, String>> fdn2KeyValues = InvQryUtil.addDsrcID((Map) gpInvQuery.queryQuietly());
        // An empty result fails all objects, VC-based ones too. The exception stops toEmsObj even
        // though the PW lookup already succeeded.
        if (MapUtils.isEmpty(fdn2KeyValues)) {
            LOGGER.error("fdn2KeyValues empty.neEmsUuids={}", neEmsUuids);
            for (List<MABase> superObjs : neEmsUuid2SuperObjs.values()) {
                scanner.addResults(superObjs, new OperationResult(false, "queryInvEviFail"));
            }
            throw new IllegalArgumentException(String.format(Locale.ROOT, "eviFdn2KeyValues empty.neEmsUuids=%s",
                    neEmsUuids));
        }
        Map<String, Map<String, String>> neUuid2EviNameFdn = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> fdn2KeyValueEntry : fdn2KeyValues.entrySet()) {
            Map<String, String> invKeyValues = fdn2KeyValueEntry.getValue();
            String neUuid = invKeyValues.get(DEV_ID);
            String eviName = invKeyValues.get(SHOW_NAME);
            String neEmsUuid = neUuid2EmsUuids.get(neUuid);
            List<String> oldEviNames = neEmsUuid2EviNames.get(neEmsUuid);
            // Keeps only rows whose name was requested for the NE that owns them, as in the PW
            // lookup.
            if (oldEviNames == null || !oldEviNames.contains(eviName)) {
                LOGGER.warn("neEmsUuid eviName not fit. neEmsUuid={}, eviName={}, oldEviNames={}",
                        neEmsUuid, eviName, JsonUtil.toJson(oldEviNames));
                continue;
            }
            Map<String, String> eviName2Fdn = neUuid2EviNameFdn.computeIfAbsent(neUuid, k -> new HashMap<>());
            String fdn = invKeyValues.get(DSRC_RES_ID);
            eviName2Fdn.put(eviName, fdn);
        }
        return neUuid2EviNameFdn;
    }
}
