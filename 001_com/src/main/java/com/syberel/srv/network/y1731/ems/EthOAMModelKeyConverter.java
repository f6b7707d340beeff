/*
 * Converts EthOAMModelKey objects between an upper-layer form that names the NE by UUID and an EMS
 * form that uses the numeric NE id parsed from the NE's FDN. Here the port serial number is
 * translated along with neID. toEmsObj groups the pairs by UUID, resolves all UUIDs in one
 * queryFdns call, rewrites neID and the serial on each EMS copy, and registers each pair with
 * addEmsObj under the resolved EMS id. Unresolvable groups are reported to the scanner as failed.
 * forSuperObj reverses both rewrites per EMS id, using the scanner's FDN-to-UUID map.
 */
package com.syberel.srv.network.y1731.ems;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Pair;
import com.huawei.sqm.network.y1731.ems.EthOAMModelKey;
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

public class EthOAMModelKeyConverter extends AbstractEmsObjConverter<EthOAMModelKey> {

    /**
     * 日志对象
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EthOAMModelKeyConverter.class);

    /**
     * 构造函数
     */
    public EthOAMModelKeyConverter() {
    }

    @Override
    public String supportClassName() {
        return EthOAMModelKey.class.getName();
    }

    @Override
    public Map<Integer, Map<U2AMO, U2AMO>> toEmsObj(Map<U2AMO, U2AMO> convertObjs) {
        // 聚合操作参数
        /// <emsUUID, List<EmsObj>>
        Map<String, List<EthOAMModelKey>> emsUuid2EmsObjs = new HashMap<>();
        /// <emsUUID, List<SuperObj>>
        Map<String, List<EthOAMModelKey>> emsUuid2SuperObjs = new HashMap<>();
        for (Entry<U2AMO, U2AMO> convertObjEntry : convertObjs.entrySet()) {
            EthOAMModelKey superObj = (EthOAMModelKey) convertObjEntry.getKey();
            String emsUuid = superObj.getNeID();
            // Entries with no UUID are dropped without a result.
            if (StringUtils.isEmpty(emsUuid)) {
                continue;
            }
            // The two maps are filled in the same step, so list positions under one UUID
            // correspond; the inner loop pairs objects by that index.
            MapUtils.putListValue(emsUuid2EmsObjs, emsUuid, (EthOAMModelKey) convertObjEntry.getValue());
            MapUtils.putListValue(emsUuid2SuperObjs, emsUuid, superObj);
        }

        /// <key, <fdn,emsID>>
        Map<String, Pair<String, Integer>> uuid2FdnEmsIDs = queryFdns(emsUuid2EmsObjs.keySet(), EnumResType.NE);
        // <emsID, runningObjs>
        Map<Integer, Map<U2AMO, U2AMO>> emsID2ConvertObjs = new HashMap<>();
        for (Entry<String, List<EthOAMModelKey>> emsUuid2EmsObjEntry : emsUuid2EmsObjs.entrySet()) {
            String emsUuid = emsUuid2EmsObjEntry.getKey();
            List<EthOAMModelKey> emsObjs = emsUuid2EmsObjEntry.getValue();
            List<EthOAMModelKey> superObjs = emsUuid2SuperObjs.get(emsUuid);
            Pair<String, Integer> fdn2EmsID = uuid2FdnEmsIDs.get(emsUuid);
            // No FDN and EMS id pair came back for this UUID, so every upper object of the group
            // is marked failed and none is converted.
            if (null == fdn2EmsID) {
                LOGGER.error("fdn2EmsID null. superObj={}", superObjs);
                scanner.addResults(superObjs, new OperationResult(false, "queryFdnFail"));
                continue;
            }
            String fdn = (String) fdn2EmsID.getFirst();
            Integer emsNeId = FDNParser.getEmsNeId(fdn);
            // An FDN that yields no NE id fails the group in the same way.
            if (null == emsNeId) {
                LOGGER.error("emsNeId null. fdn={}, superObj={}", fdn, superObjs);
                scanner.addResults(superObjs, new OperationResult(false, "getEmsNeIdFail"));
                continue;
            }
            for (int i = 0; i < emsObjs.size(); ++i) {
                EthOAMModelKey emsObj = emsObjs.get(i);
                EthOAMModelKey superObj = superObjs.get(i);
                emsObj.setNeID(emsNeId.toString());

                // 端口序列号中包含网元标识，需同步替换
                String poSerialNum = emsObj.getPoSerialNum();
                if (!StringUtils.isEmpty(poSerialNum)) {
                    // String.replace swaps every occurrence of the UUID text. For example, UUID
                    // "ne-a" with id 17 turns "ne-a/1/2" into "17/1/2". A null or empty serial is
                    // left unchanged.
                    String emsPoSerialNum = poSerialNum.replace(emsUuid, emsNeId.toString());
                    emsObj.setPoSerialNum(emsPoSerialNum);
                }

                // The same EMS id applies to every object in the group.
                Integer emsID = (Integer) fdn2EmsID.getSecond();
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
            // Rekeyed by NE id so the numeric neID written by toEmsObj can be looked up. An empty
            // map skips the group after logging, leaving neID and serial in EMS form.
            Map<String, String> emsNeId2Uuids = toEmsNeId2Uuids(emsID2FdnUuids.get(emsID));
            if (MapUtils.isEmpty(emsNeId2Uuids)) {
                LOGGER.error("emsNeId2Uuids is empty.emsID={}", emsID);
                continue;
            }
            for (U2AMO convertObj : convertObjs) {
                if (null == convertObj) {
                    continue;
                }
                EthOAMModelKey superObj = (EthOAMModelKey) convertObj;
                String neID = superObj.getNeID();
                // Null when the NE id is not in the map, and that null is written into neID.
                String emsUuid = emsNeId2Uuids.get(neID);
                superObj.setNeID(emsUuid);
                String poSerialNum = superObj.getPoSerialNum();
                // The serial is restored only when it is non-empty and both ids are known. For
                // example, with 17 mapping back to "ne-a", "17/1/2" becomes "ne-a/1/2"; otherwise
                // the serial keeps the numeric id.
                if (!StringUtils.isEmpty(poSerialNum) && null != neID && null != emsUuid) {
                    String superPoSerialNum = poSerialNum.replace(neID, emsUuid);
                    superObj.setPoSerialNum(superPoSerialNum);
                }
            }
        }
    }

    @Override
    protected EnumResType getEnumResType() {
        return EnumResType.NE;
    }

    @Override
    protected boolean supporRspConvert(EthOAMModelKey convertObj) {
        // Accepts every object, including null ones and ones without a neID.
        return true;
    }
}
