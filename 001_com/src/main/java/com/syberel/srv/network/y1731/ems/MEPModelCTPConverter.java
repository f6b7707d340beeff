/*
 * Converts Y.1731 MEP models between a request form, which names an NE and an interface, and an
 * EMS form, which carries the interface's inventory FDN in its CTP key. It also maps that FDN back
 * to an interface name on the response path. toEmsObj groups the valid request objects per NE and
 * resolves each NE through inventory to its data source ID and UUID. It then resolves each
 * interface name to an FDN and files the converted objects under an integer EMS ID. forSuperObj
 * writes the inventory display name of each response object's interface back as its interface
 * name. Any object that cannot be resolved gets a failure result in the shared scanner instead of
 * a conversion.
 */
package com.syberel.srv.network.y1731.ems;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.network.y1731.ems.EthOAMModelKey;
import com.huawei.sqm.network.y1731.ems.MEPModel;
import com.huawei.sqm.network.y1731.ems.U2AMO;
import com.huawei.sqm.platform.inv.DsrcMappingQuery;
import com.huawei.sqm.platform.inv.EnumResType;
import com.huawei.sqm.platform.inv.EnumSolutionType;
import com.huawei.sqm.platform.inv.GpInvQuery;
import com.syberel.cbb.common.util.MapUtils;
import com.syberel.srv.network.testmgr.util.InvQryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UIM对象1731.MEPModel.CTP的转换处理类
 *
 */
public class MEPModelCTPConverter extends AbstractFdnConverter<MEPModel> {
    /**
     * 名称属性的键名
     */
    public static final String SHOW_NAME = "showName";

    private static final Logger LOGGER = LoggerFactory.getLogger(MEPModelCTPConverter.class);

    @Override
    public String supportClassName() {
        return MEPModel.class.getName();
    }

    /**
     * Each input entry maps a request (super) object to its converted EMS object, and the result
     * is keyed by EMS ID. If no NE is found in inventory, every grouped request object gets a
     * failure and an empty map is returned. If no interface matches at all,
     * queryIfFdnByNeUuidIfName records failures and throws IllegalArgumentException out of this
     * method.
     */
    @Override
    public Map<Integer, Map<U2AMO, U2AMO>> toEmsObj(Map<U2AMO, U2AMO> convertObjs) {
        // The converted list and the super list of one NE are filled in the same order, so index i
        // in one pairs with index i in the other, and forEmsObjs relies on this.
        Map<String, List<MEPModel>> neEmsUuid2EmsObjs = new HashMap<>();
        Map<String, List<MEPModel>> neEmsUuid2SuperObjs = new HashMap<>();
        // key=neEmsUuid value=ifNames
        Map<String, List<String>> neEmsUuid2IfNames = new HashMap<>();

        forConvertObjEntry(convertObjs, neEmsUuid2EmsObjs, neEmsUuid2SuperObjs, neEmsUuid2IfNames);

        // Read once and reused for the NE query and for every per-object EMS ID lookup.
        Map<Long, String> dsrcID2EmsIDs = InvQryUtil.getDsrcId();
        LOGGER.warn("dsrcID2EmsIDs={}", dsrcID2EmsIDs);
        Set<String> neEmsUuids = neEmsUuid2IfNames.keySet();
        // key=neEmsUuid
        Map<String, Map<String, String>> neEmsUuid2InvKeyValues = queryNeInvs(neEmsUuids, dsrcID2EmsIDs);
        if (MapUtils.isEmpty(neEmsUuid2InvKeyValues)) {
            LOGGER.error("queryNeInvs empty.neEmsUuids={}", neEmsUuids);
            // Only objects that passed checkReqConvertObj are in these lists; rejected ones
            // already hold their own result.
            for (List<MEPModel> superObjs : neEmsUuid2SuperObjs.values()) {
                scanner.addResults(superObjs, new OperationResult(false, "queryInvNeFail"));
            }
            return Collections.emptyMap();
        }

        // key=neUuid value={ifName:fdn}
        Map<String, Map<String, String>> neUuid2IfNameFdn = queryIfFdnByNeUuidIfName(neEmsUuid2InvKeyValues,
                neEmsUuid2SuperObjs, neEmsUuid2IfNames, neEmsUuids);

        Map<Integer, Map<U2AMO, U2AMO>> emsID2ConvertObjs = new HashMap<>();
        for (Map.Entry<String, List<MEPModel>> neEmsUuid2EmsObjEntry : neEmsUuid2EmsObjs.entrySet()) {
            String neEmsUuid = neEmsUuid2EmsObjEntry.getKey();
            List<MEPModel> emsObjs = neEmsUuid2EmsObjEntry.getValue();
            List<MEPModel> superObjs = neEmsUuid2SuperObjs.get(neEmsUuid);

            Map<String, String> neInvKeyValues = neEmsUuid2InvKeyValues.get(neEmsUuid);
            // getNeDsrcID records the failure itself, so a null here only needs to skip the NE.
            String neDsrcID = getNeDsrcID(neEmsUuid, superObjs, neInvKeyValues);
            if (null == neDsrcID) {
                continue;
            }

            // The NE's inventory "uuid" links this loop to queryIfFdnByNeUuidIfName, which keys
            // its result by the interface's devID.
            String neUuid = neInvKeyValues.get("uuid");
            Map<String, String> ifName2Fdns = neUuid2IfNameFdn.get(neUuid);
            if (MapUtils.isEmpty(ifName2Fdns)) {
                LOGGER.error("ifName2Fdns null. neUuid={}, superObj={}", neUuid, superObjs);
                scanner.addResults(superObjs, new OperationResult(false, "queryInvIfFail"));
                continue;
            }

            forEmsObjs(dsrcID2EmsIDs, emsID2ConvertObjs,
                    new EmsObjsParams(neEmsUuid, emsObjs, superObjs, neDsrcID), ifName2Fdns);
        }

        return emsID2ConvertObjs;
    }

    /**
     * Walks the paired lists of one NE, resolving each interface name to its FDN and the NE's
     * dsrcID to an EMS ID. It writes the FDN into the converted object's CTP key before filing the
     * pair under that EMS ID.
     */
    private void forEmsObjs(Map<Long, String> dsrcID2EmsIDs, Map<Integer, Map<U2AMO, U2AMO>> emsID2ConvertObjs,
            EmsObjsParams emsObjsParams, Map<String, String> ifName2Fdns) {
        for (int i = 0; i < emsObjsParams.getEmsObjs().size(); i++) {
            MEPModel emsObj = emsObjsParams.getEmsObjs().get(i);
            String ifName = emsObj.getStrIfName();
            String ifFdn = ifName2Fdns.get(ifName);
            // A failure here is recorded against the current object only.
            if (StringUtils.isEmpty(ifFdn)) {
                LOGGER.error("ifFdn null. neEmsUuid={}, ifName={}, superObj={}", emsObjsParams.getNeEmsUuid(), ifName,
                        emsObjsParams.getSuperObjs());
                scanner.addResult(emsObjsParams.getSuperObjs().get(i), new OperationResult(false, "queryIfFdnFail"));
                continue;
            }

            // The EMS ID depends only on the NE's dsrcID, so it is the same for every object in
            // this loop. It must be numeric because Integer.valueOf parses it below; for example,
            // dsrcID "12" is looked up as 12L in dsrcID2EmsIDs.
            String emsID = DsrcMappingQuery.getEmsID(Long.valueOf(emsObjsParams.getNeDsrcID()), dsrcID2EmsIDs);
            if (!StringUtils.isNumeric(emsID)) {
                LOGGER.error("emsID null. neEmsUuid={}, neDsrcID={}, superObj={}", emsObjsParams.getNeEmsUuid(),
                        emsObjsParams.getNeDsrcID(), emsObjsParams.getSuperObjs());
                scanner.addResults(emsObjsParams.getSuperObjs(), new OperationResult(false, "getEmsIDFail"));
                continue;
            }

            MEPModel superObj = emsObjsParams.getSuperObjs().get(i);
            // The converted object's CTP key now holds the interface FDN, the field that getFdn
            // and supporRspConvert read.
            emsObj.getOCTPKey().setFdn(ifFdn);
            addEmsObj(Integer.valueOf(emsID), superObj, emsObj, emsID2ConvertObjs);
        }
    }

    /**
     * Returns null when the NE has no inventory data or a non-numeric dsrcID. Both cases record a
     * failure result.
     */
    private String getNeDsrcID(String neEmsUuid, List<MEPModel> superObjs, Map<String, String> neInvKeyValues) {
        if (MapUtils.isEmpty(neInvKeyValues)) {
            LOGGER.error("neInvKeyValues null. neEmsUuid={},superObj={}", neEmsUuid, superObjs);
            scanner.addResults(superObjs, new OperationResult(false, "queryInvNeFail"));
            return null;
        }

        String neDsrcID = neInvKeyValues.get("dsrcID");
        if (!StringUtils.isNumeric(neDsrcID)) {
            LOGGER.error("neDsrcID is invalid. dsrcID={}, neEmsUuid={}", neDsrcID, neEmsUuid);
            scanner.addResults(superObjs, new OperationResult(false, "getEmsIDFail"));
            return null;
        }
        return neDsrcID;
    }

    /**
     * Splits the input into per-NE lists and rejects objects that fail checkReqConvertObj, so a
     * request without CTP key, NE ID or interface name never reaches the inventory queries.
     */
    private void forConvertObjEntry(Map<U2AMO, U2AMO> convertObjs, Map<String, List<MEPModel>> neEmsUuid2EmsObjs,
            Map<String, List<MEPModel>> neEmsUuid2SuperObjs, Map<String, List<String>> neEmsUuid2IfNames) {
        for (Map.Entry<U2AMO, U2AMO> convertObjEntry : convertObjs.entrySet()) {
            MEPModel superObj = (MEPModel) convertObjEntry.getKey();
            OperationResult checkResult = checkReqConvertObj(superObj);
            if (null != checkResult) {
                scanner.addResult(superObj, checkResult);
                continue;
            }

            // The CTP key's NE ID is the grouping key used everywhere below under the name
            // neEmsUuid.
            String neEmsUuid = superObj.getOCTPKey().getNeID();
            String ifName = superObj.getStrIfName();

            MapUtils.putListValue(neEmsUuid2EmsObjs, neEmsUuid, (MEPModel) convertObjEntry.getValue());
            MapUtils.putListValue(neEmsUuid2SuperObjs, neEmsUuid, superObj);

            // Interface names are gathered per NE without removing duplicates. They feed both the
            // interface-name filter and the per-NE name check in queryIfFdnByNeUuidIfName.
            List<String> ifNames = neEmsUuid2IfNames.get(neEmsUuid);
            if (CollectionUtils.isEmpty(ifNames)) {
                ifNames = new ArrayList<>();
                neEmsUuid2IfNames.put(neEmsUuid, ifNames);
            }
            ifNames.add(ifName);
        }
    }

    /**
     * Response path: filterRspObjs selects the objects to handle, and queryFdn maps each EMS FDN
     * to an inventory FDN. That FDN is then looked up among IP interfaces, and its showName
     * becomes the object's interface name. Objects without an FDN or a matching record are skipped
     * and keep their current name. An empty filter or query result returns with nothing changed.
     */
    @Override
    public void forSuperObj(Map<Integer, List<U2AMO>> emsID2convertObjs) {
        Map<Integer, List<U2AMO>> filterEmsID2convertObjs = filterRspObjs(emsID2convertObjs);
        if (MapUtils.isEmpty(filterEmsID2convertObjs)) {
            LOGGER.warn("filterEmsID2convertObjs empty.");
            return;
        }

        Map<String, String> emsFdn2Fdn = queryFdn(filterEmsID2convertObjs);
        Map<Long, String> dsrcID2EmsIDs = InvQryUtil.getDsrcId();
        Collection<String> ifFdns = emsFdn2Fdn.values();
        Map<String, Map<String, String>> ifFdn2InvKeyValues = queryInvByFdn(ifFdns, EnumResType.IP_INTERFACE,
                dsrcID2EmsIDs, "dsrcResID", SHOW_NAME);
        if (MapUtils.isEmpty(ifFdn2InvKeyValues)) {
            LOGGER.warn("query ifInvKeyValues empty.{}", ifFdns);
            return;
        }

        for (Map.Entry<Integer, List<U2AMO>> filterEmsID2convertObjEntry : filterEmsID2convertObjs.entrySet()) {
            List<U2AMO> convertObjs = filterEmsID2convertObjEntry.getValue();

            for (U2AMO convertObj : convertObjs) {
                MEPModel superObj = (MEPModel) convertObj;
                String emsFdn = getFdn(superObj);
                if (StringUtils.isEmpty(emsFdn)) {
                    continue;
                }

                String fdn = emsFdn2Fdn.get(emsFdn);
                Map<String, String> ifInvKeyValues = ifFdn2InvKeyValues.get(fdn);
                if (MapUtils.isEmpty(ifInvKeyValues)) {
                    LOGGER.error("get ifFdn2InvKeyValues null.emsFdn={},fdn={}", emsFdn, fdn);
                    continue;
                }
                superObj.setStrIfName(ifInvKeyValues.get(SHOW_NAME));
            }
        }
    }

    /**
     * Resource type reported to the base converter: IP interfaces, since the FDNs handled here
     * belong to interfaces.
     */
    @Override
    protected EnumResType getEnumResType() {
        return EnumResType.IP_INTERFACE;
    }

    /**
     * Returns null when the object has no CTP key.
     */
    @Override
    protected String getFdn(MEPModel convertObj) {
        EthOAMModelKey ctpKey = convertObj.getOCTPKey();
        return null == ctpKey ? null : ctpKey.getFdn();
    }

    /**
     * A response object qualifies only when it is non-null and its CTP key holds a non-empty FDN.
     */
    @Override
    protected boolean supporRspConvert(MEPModel convertObj) {
        if (null == convertObj) {
            return false;
        }

        EthOAMModelKey ctpKey = convertObj.getOCTPKey();
        if (ctpKey == null) {
            return false;
        }
        return !StringUtils.isEmpty(ctpKey.getFdn());
    }

    /**
     * Returns null for a valid request, otherwise the result of the first failed check. Checks run
     * in the order CTP key, NE ID, interface name, so an object missing both NE ID and name is
     * reported as "mepModeCtpNeIDNull".
     */
    private OperationResult checkReqConvertObj(MEPModel convertObj) {
        EthOAMModelKey ctpKey = convertObj.getOCTPKey();
        if (null == ctpKey) {
            return new OperationResult(false, "mepModeCtpKeyNull");
        }
        String neID = ctpKey.getNeID();
        if (StringUtils.isEmpty(neID)) {
            return new OperationResult(false, "mepModeCtpNeIDNull");
        }

        String ifName = convertObj.getStrIfName();
        if (StringUtils.isEmpty(ifName)) {
            return new OperationResult(false, "mepModeIfNameNull");
        }

        return null;
    }

    /**
     * Builds neUuid → {ifName → inventory FDN (dsrcResID)} for all NEs with a single interface
     * query. When nothing matches, it records a failure for every grouped object and throws.
     */
    private Map<String, Map<String, String>> queryIfFdnByNeUuidIfName(
            Map<String, Map<String, String>> neEmsUuid2InvKeyValues, Map<String, List<MEPModel>> neEmsUuid2SuperObjs,
            Map<String, List<String>> neEmsUuid2IfNames, Set<String> neEmsUuids) {
        // key=neUuid value=neEmsUuid
        Map<String, String> neUuid2EmsUuids = new HashMap<>();
        // Reverses the NE records into uuid → neEmsUuid so interface rows, which name their NE by
        // devID, can be traced back to the request grouping key.
        for (Map.Entry<String, Map<String, String>> neEmsUuid2InvKeyValueEntry : neEmsUuid2InvKeyValues.entrySet()) {
            neUuid2EmsUuids.put(neEmsUuid2InvKeyValueEntry.getValue().get("uuid"),
                    neEmsUuid2InvKeyValueEntry.getKey());
        }

        Set<String> neNames = getNeNamesFromUuid(neUuid2EmsUuids.keySet());

        GpInvQuery gpInvQuery = new GpInvQuery(EnumResType.IP_INTERFACE, EnumSolutionType.ALL, false);
        gpInvQuery.setPropertyList(new String[] {"dsrcResID", "dsrcID", "devID", SHOW_NAME});
        // The device-name and interface-name filters match independently, so the query may return
        // an interface whose name was requested only for another NE. The devID and per-NE name
        // checks below drop such rows.
        gpInvQuery.addFilters("devName", neNames);
        gpInvQuery.addFilters(SHOW_NAME, getIdFromIds(neEmsUuid2IfNames));
        InvQryUtil.setDefaultDsrcIDList(gpInvQuery);
        Map<String, Map<String, String>> ifFdn2KeyValues = InvQryUtil
                .addDsrcID((Map) gpInvQuery.queryQuietly());
        if (!MapUtils.isEmpty(ifFdn2KeyValues)) {
            // Keeps only interfaces on the NEs resolved above; devID is turned into a string
            // before it is compared with the UUID keys.
            ifFdn2KeyValues.entrySet().removeIf(entry -> !neUuid2EmsUuids.containsKey(
                    String.valueOf(entry.getValue().get("devID"))));
            LOGGER.info("ifFdn2KeyValues {}", ifFdn2KeyValues);
        }
        if (MapUtils.isEmpty(ifFdn2KeyValues)) {
            LOGGER.error("ifFdn2KeyValues empty.neEmsUuids={}", neEmsUuids);
            for (List<MEPModel> superObjs : neEmsUuid2SuperObjs.values()) {
                scanner.addResults(superObjs, new OperationResult(false, "queryInvIfFail"));
            }
            throw new IllegalArgumentException(String.format(Locale.ROOT, "ifFdn2KeyValues empty.neEmsUuids=%s",
                    neEmsUuids));
        }

        Map<String, Map<String, String>> neUuid2IfNameFdn = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> ifFdn2KeyValueEntry : ifFdn2KeyValues.entrySet()) {
            Map<String, String> ifInvKeyValues = ifFdn2KeyValueEntry.getValue();
            String neUuid = ifInvKeyValues.get("devID");
            String ifName = ifInvKeyValues.get(SHOW_NAME);
            String neEmsUuid = neUuid2EmsUuids.get(neUuid);
            List<String> oldIfName = neEmsUuid2IfNames.get(neEmsUuid);
            // Example: NE A requested "ge0/1" and NE B requested "ge0/2". If A also has a "ge0/2",
            // the query returns it, and this check drops it because A's list lacks that name.
            if (!oldIfName.contains(ifName)) {
                LOGGER.warn("neEmsUuid ifName not fit. neEmsUuid={}, invIfName={}, oInfName={}", neEmsUuid, ifName,
                        oldIfName);
                continue;
            }

            // If one NE yields two rows with the same name, the later row's FDN overwrites the
            // earlier one.
            Map<String, String> ifName2Fdn = neUuid2IfNameFdn.computeIfAbsent(neUuid, k -> new HashMap<>());
            String fdn = ifInvKeyValues.get("dsrcResID");
            ifName2Fdn.put(ifName, fdn);
        }

        return neUuid2IfNameFdn;
    }

    /**
     * Turns NE UUIDs into NE display names because the interface query filters by device name
     * rather than UUID. A record with no name contributes the string "null" through
     * String.valueOf.
     */
    private Set<String> getNeNamesFromUuid(Set<String> neUuids) {
        GpInvQuery gpInvQuery = new GpInvQuery(EnumResType.NE, EnumSolutionType.ALL, false);
        gpInvQuery.setPropertyList(new String[] {SHOW_NAME});
        gpInvQuery.addFilters("uuid", neUuids);
        InvQryUtil.setDefaultDsrcIDList(gpInvQuery);
        Map<String, Map<String, String>> neKeyValues = InvQryUtil
                .addDsrcID((Map) gpInvQuery.queryQuietly());
        if (MapUtils.isEmpty(neKeyValues)) {
            LOGGER.error("neKeyValues empty.neEmsUuids={}", neUuids);
        }

        return neKeyValues.entrySet().stream().map(entry -> String.valueOf(entry.getValue().get(SHOW_NAME)))
                .collect(Collectors.toSet());
    }

    /**
     * Carries one NE's arguments into forEmsObjs; emsObjs and superObjs are the same-order lists
     * built by forConvertObjEntry, and neDsrcID has already been checked as numeric.
     */
    private static final class EmsObjsParams {

        /**
         * 网元主键
         */
        private final String neEmsUuid;
        /**
         * 转换后的对象列表
         */
        private final List<MEPModel> emsObjs;
        /**
         * 原始对象列表
         */
        private final List<MEPModel> superObjs;
        /**
         * 网元所属数据源ID
         */
        private final String neDsrcID;

        private EmsObjsParams(String neEmsUuid, List<MEPModel> emsObjs, List<MEPModel> superObjs, String neDsrcID) {
            this.neEmsUuid = neEmsUuid;
            this.emsObjs = emsObjs;
            this.superObjs = superObjs;
            this.neDsrcID = neDsrcID;
        }

        public String getNeEmsUuid() {
            return neEmsUuid;
        }

        public List<MEPModel> getEmsObjs() {
            return emsObjs;
        }

        public List<MEPModel> getSuperObjs() {
            return superObjs;
        }

        public String getNeDsrcID() {
            return neDsrcID;
        }
    }

}
