/*
 * Converts NeIDStruct objects from emsUuid addressing to EMS-local NE IDs and groups them by EMS.
 * toEmsObj groups each super/EMS pair by the super object's devId and resolves every distinct uuid
 * in one queryFdns call. It then parses the NE ID out of each FDN, writes it into the EMS-side
 * object's devId and files the pair under the owning EMS ID. Failures are reported back through
 * the shared scanner for each uuid group, and responses are left unchanged.
 */
package com.syberel.srv.network.y1731.ems;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Pair;
import com.huawei.sqm.network.y1731.ems.NeIDStruct;
import com.huawei.sqm.network.y1731.ems.U2AMO;
import com.huawei.sqm.platform.ems.FDNParser;
import com.huawei.sqm.platform.inv.EnumResType;
import com.syberel.cbb.common.util.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NeIDStructConverter extends AbstractEmsObjConverter<NeIDStruct> {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(NeIDStructConverter.class);
    
    @Override
    public String supportClassName() {
        return NeIDStruct.class.getName();
    }
    
    @Override
    public Map<Integer, Map<U2AMO, U2AMO>> toEmsObj(Map<U2AMO, U2AMO> convertObjs) {
        // Both maps are keyed by the same uuid and filled in the same iteration, so position i of
        // one list pairs with position i of the other.
        Map<String, List<NeIDStruct>> emsUuid2EmsObjs = new HashMap<>();
        Map<String, List<NeIDStruct>> emsUuid2SuperObjs = new HashMap<>();
        for (Map.Entry<U2AMO, U2AMO> super2emsEntry : convertObjs.entrySet()) {
            NeIDStruct superObj = (NeIDStruct)super2emsEntry.getKey();
            String emsUuid = superObj.getDevId();
            // Pairs whose super object has a null or empty devId are dropped silently: they get
            // neither a failure result nor an EMS entry.
            if (StringUtils.isEmpty(emsUuid)) {
                continue;
            }
            MapUtils.putListValue(emsUuid2EmsObjs, emsUuid, (NeIDStruct)super2emsEntry.getValue());
            MapUtils.putListValue(emsUuid2SuperObjs, emsUuid, superObj);
        }
        
        Map<Integer, Map<U2AMO, U2AMO>> emsID2ConvertObjs = new HashMap<>();
        // Every uuid is resolved in a single query; each found uuid maps to its FDN (first) and
        // owning EMS ID (second).
        Map<String, Pair<String, Integer>> uuid2FdnEmsIDs = queryFdns(emsUuid2EmsObjs.keySet(), EnumResType.NE);
        for (Map.Entry<String, List<NeIDStruct>> emsUuid2EmsObjEntry : emsUuid2EmsObjs.entrySet()) {
            String emsUuid = emsUuid2EmsObjEntry.getKey();
            List<NeIDStruct> emsObjs = emsUuid2EmsObjEntry.getValue();
            List<NeIDStruct> superObjs = emsUuid2SuperObjs.get(emsUuid);
            
            Pair<String, Integer> fdn2EmsID = uuid2FdnEmsIDs.get(emsUuid);
            // An unresolved uuid fails every super object in its group with queryFdnFail.
            if (null == fdn2EmsID) {
                LOGGER.error("fdn2EmsID null. superObj={}", superObjs);
                scanner.addResults(superObjs, new OperationResult(false, "queryFdnFail"));
                continue;
            }
            
            String fdn = fdn2EmsID.getFirst();
            Integer emsNeId = FDNParser.getEmsNeId(fdn);
            // An FDN from which no EMS NE ID can be parsed fails the whole group with
            // getEmsNeIdFail.
            if (null == emsNeId) {
                LOGGER.error("emsNeId null. fdn={}, superObj={}", fdn, superObjs);
                scanner.addResults(superObjs, new OperationResult(false, "getEmsNeIdFail"));
                continue;
            }
            
            for (int i = 0; i < emsObjs.size(); i++) {
                NeIDStruct emsObj = emsObjs.get(i);
                NeIDStruct superObj = superObjs.get(i);
                
                // For example, if the FDN parses to NE ID 65, the EMS object's devId becomes "65"
                // and the pair is filed under the EMS ID returned by the query.
                emsObj.setDevId(emsNeId.toString());
                Integer emsID = fdn2EmsID.getSecond();
                addEmsObj(emsID, superObj, emsObj, emsID2ConvertObjs);
            }
        }
        
        return emsID2ConvertObjs;
    }
    
    @Override
    public void forSuperObj(Map<Integer, List<U2AMO>> emsID2convertObjs) {
    }
    
    @Override
    protected EnumResType getEnumResType() {
        return EnumResType.NE;
    }
    
    @Override
    protected boolean supporRspConvert(NeIDStruct rsp) {
        return true;
    }
    
}
