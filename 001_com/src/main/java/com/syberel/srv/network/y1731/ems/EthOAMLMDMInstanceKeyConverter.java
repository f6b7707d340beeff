/*
 * Converts EthOAMLMDMInstanceKey objects between the upper-layer form, where neID holds an NE
 * UUID, and the EMS form, where neID holds the numeric NE id parsed from that NE's FDN. toEmsObj
 * groups the incoming (upper object, EMS object) pairs by UUID and resolves all UUIDs in one
 * queryFdns call. It then rewrites each EMS copy and passes every pair to addEmsObj under the EMS
 * id from that lookup. Groups whose FDN or NE id cannot be resolved are reported to the scanner as
 * failed instead. forSuperObj runs the reverse mapping per EMS id, turning the numeric neID on
 * each object back into its UUID.
 */
package com.syberel.srv.network.y1731.ems;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Pair;
import com.huawei.sqm.network.y1731.ems.EthOAMLMDMInstanceKey;
import com.huawei.sqm.network.y1731.ems.U2AMO;
import com.huawei.sqm.platform.ems.FDNParser;
import com.huawei.sqm.platform.inv.EnumResType;
import com.syberel.cbb.common.util.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EthOAMLMDMInstanceKeyConverter extends AbstractEmsObjConverter<EthOAMLMDMInstanceKey> {

    /**
     * 日志对象
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EthOAMLMDMInstanceKeyConverter.class);

    /**
     * 构造函数
     */
    public EthOAMLMDMInstanceKeyConverter() {
    }

    @Override
    public String supportClassName() {
        return EthOAMLMDMInstanceKey.class.getName();
    }

    @Override
    public Map<Integer, Map<U2AMO, U2AMO>> toEmsObj(Map<U2AMO, U2AMO> convertObjs) {
        // 聚合操作参数
        /// <emsUUID, List<EmsObj>>
        Map<String, List<EthOAMLMDMInstanceKey>> emsUuid2EmsObjs = new HashMap<>();
        /// <emsUUID, List<SuperObj>>
        Map<String, List<EthOAMLMDMInstanceKey>> emsUuid2SuperObjs = new HashMap<>();
        for (Entry<U2AMO, U2AMO> convertObjEntry : convertObjs.entrySet()) {
            EthOAMLMDMInstanceKey superObj = (EthOAMLMDMInstanceKey) convertObjEntry.getKey();
            String emsUuid = superObj.getNeID();
            // An entry whose upper object has an empty neID is dropped here: it gets no scanner
            // result and appears in no output group.
            if (StringUtils.isEmpty(emsUuid)) {
                continue;
            }
            // Both maps grow in the same step, so the list positions under one UUID line up, and
            // the inner loop below pairs EMS and upper objects by that index.
            MapUtils.putListValue(emsUuid2EmsObjs, emsUuid, (EthOAMLMDMInstanceKey) convertObjEntry.getValue());
            MapUtils.putListValue(emsUuid2SuperObjs, emsUuid, superObj);
        }

        // <emsID, runningObjs>
        Map<Integer, Map<U2AMO, U2AMO>> emsID2ConvertObjs = new HashMap<>();
        // A single batched lookup for all UUIDs; each value carries the NE's FDN first and the EMS
        // id second.
        Map<String, Pair<String, Integer>> uuid2FdnEmsIDs = queryFdns(emsUuid2EmsObjs.keySet(), EnumResType.NE);
        for (Entry<String, List<EthOAMLMDMInstanceKey>> emsUuid2EmsObjEntry : emsUuid2EmsObjs.entrySet()) {
            String emsUuid = emsUuid2EmsObjEntry.getKey();
            List<EthOAMLMDMInstanceKey> emsObjs = emsUuid2EmsObjEntry.getValue();
            List<EthOAMLMDMInstanceKey> superObjs = emsUuid2SuperObjs.get(emsUuid);
            Pair<String, Integer> fdn2EmsID = uuid2FdnEmsIDs.get(emsUuid);
            if (null == fdn2EmsID) {
                LOGGER.error("fdn2EmsID null. superObj={}", superObjs);
                // The failure is recorded against every upper object of the group, and none of
                // them reach the returned map.
                scanner.addResults(superObjs, new OperationResult(false, "queryFdnFail"));
                continue;
            }
            String fdn = fdn2EmsID.getFirst();
            Integer emsNeId = FDNParser.getEmsNeId(fdn);
            if (null == emsNeId) {
                LOGGER.error("emsNeId null. fdn={}, superObj={}", fdn, superObjs);
                scanner.addResults(superObjs, new OperationResult(false, "getEmsNeIdFail"));
                continue;
            }
            for (int i = 0; i < emsObjs.size(); ++i) {
                EthOAMLMDMInstanceKey emsObj = emsObjs.get(i);
                EthOAMLMDMInstanceKey superObj = superObjs.get(i);
                // The numeric id is stored as decimal text, for example NE id 17 becomes "17";
                // every object under one UUID gets the same value and the same EMS id.
                emsObj.setNeID(emsNeId.toString());
                Integer emsID = fdn2EmsID.getSecond();
                addEmsObj(emsID, superObj, emsObj, emsID2ConvertObjs);
            }
        }
        return emsID2ConvertObjs;
    }

    @Override
    public void forSuperObj(Map<Integer, List<U2AMO>> emsID2convertObjs) {
        /// <emsID, <fdn, emsUuid>
        Map<Integer, Map<String, String>> emsID2FdnUuids = scanner.getEmsID2FdnUuids(EnumResType.NE);
        for (Entry<Integer, List<U2AMO>> emsID2convertObjEntry : emsID2convertObjs.entrySet()) {
            List<U2AMO> convertObjs = emsID2convertObjEntry.getValue();
            if (CollectionUtils.isEmpty(convertObjs)) {
                continue;
            }
            Integer emsID = emsID2convertObjEntry.getKey();
            // The FDN-to-UUID map for this EMS id is rekeyed by NE id so that the neID written by
            // toEmsObj can be looked up. If the result is empty, the whole group is skipped after
            // logging and keeps its numeric neIDs.
            Map<String, String> emsNeId2Uuids = toEmsNeId2Uuids(emsID2FdnUuids.get(emsID));
            if (MapUtils.isEmpty(emsNeId2Uuids)) {
                LOGGER.error("emsNeId2Uuids is empty.emsID={}", emsID);
                continue;
            }
            for (U2AMO convertObj : convertObjs) {
                if (null == convertObj) {
                    continue;
                }
                EthOAMLMDMInstanceKey superObj = (EthOAMLMDMInstanceKey) convertObj;
                String neID = superObj.getNeID();
                // An NE id absent from the map yields null, and that null is written into neID.
                String emsUuid = emsNeId2Uuids.get(neID);
                superObj.setNeID(emsUuid);
            }
        }
    }

    @Override
    protected EnumResType getEnumResType() {
        return EnumResType.NE;
    }

    @Override
    protected boolean supporRspConvert(EthOAMLMDMInstanceKey convertObj) {
        // True only for a non-null object that carries a neID.
        return null != convertObj && null != convertObj.getNeID();
    }

}
