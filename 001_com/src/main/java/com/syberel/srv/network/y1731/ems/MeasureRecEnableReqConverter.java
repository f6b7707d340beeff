/*
 * Converts MeasureRecEnableReq objects to EMS form by replacing the NE uuid in iNEID with the NE
 * id parsed from that NE's inventory fdn. toEmsObj groups objects by iNEID and resolves every uuid
 * in one queryFdns call to an fdn and an EMS id. It then files each EMS object under that EMS id.
 * An object with an empty iNEID is skipped without any result. No response-side conversion is
 * done.
 */
package com.syberel.srv.network.y1731.ems;

import com.huawei.sqm.common.OperationResult;
import com.huawei.sqm.common.Pair;
import com.huawei.sqm.network.y1731.ems.MeasureRecEnableReq;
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

public class MeasureRecEnableReqConverter extends AbstractEmsObjConverter<MeasureRecEnableReq> {
    private static final Logger LOGGER = LoggerFactory.getLogger(MeasureRecEnableReqConverter.class);

    @Override
    public String supportClassName() {
        return MeasureRecEnableReq.class.getName();
    }

    @Override
    public Map<Integer, Map<U2AMO, U2AMO>> toEmsObj(Map<U2AMO, U2AMO> convertObjs) {
        // Both lists are keyed by NE uuid and filled in the same order, so index i pairs an EMS
        // object with its source object.
        Map<String, List<MeasureRecEnableReq>> emsUuid2EmsObjs = new HashMap<>();
        Map<String, List<MeasureRecEnableReq>> emsUuid2SuperObjs = new HashMap<>();
        for (Map.Entry<U2AMO, U2AMO> super2emsEntry : convertObjs.entrySet()) {
            MeasureRecEnableReq superObj = (MeasureRecEnableReq) super2emsEntry.getKey();
            String emsUuid = superObj.getiNEID();
            if (StringUtils.isEmpty(emsUuid)) {
                continue;
            }
            MapUtils.putListValue(emsUuid2EmsObjs, emsUuid, (MeasureRecEnableReq) super2emsEntry.getValue());
            MapUtils.putListValue(emsUuid2SuperObjs, emsUuid, superObj);
        }
        Map<Integer, Map<U2AMO, U2AMO>> emsID2ConvertObjs = new HashMap<>();
        // 查询ne的Fdn
        Map<String, Pair<String, Integer>> uuid2FdnEmsIDs = queryFdns(emsUuid2EmsObjs.keySet(), EnumResType.NE);  // ne:(fdn,emsID)
        for (Map.Entry<String, List<MeasureRecEnableReq>> emsUuid2EmsObjEntry : emsUuid2EmsObjs.entrySet()) {   // ne:obj
            String emsUuid = emsUuid2EmsObjEntry.getKey();
            List<MeasureRecEnableReq> emsObjs = emsUuid2EmsObjEntry.getValue();
            List<MeasureRecEnableReq> superObjs = emsUuid2SuperObjs.get(emsUuid);  // 涵盖ems和对象的映射
            // Missing inventory data, or an fdn with no parseable NE id, fails the whole uuid
            // group with one result per object.
            Pair<String, Integer> fdn2EmsID = uuid2FdnEmsIDs.get(emsUuid);
            if (null == fdn2EmsID) {
                LOGGER.error("fdn2EmsID null. superObj={}", superObjs);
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
            for (int i = 0; i < emsObjs.size(); i++) {
                MeasureRecEnableReq emsObj = emsObjs.get(i);
                MeasureRecEnableReq superObj = superObjs.get(i);
                // Each EMS object's iNEID becomes the EMS-side NE id in decimal text, while the
                // source object keeps the uuid.
                emsObj.setiNEID(emsNeId.toString());  // 将ems确定
                Integer emsID = fdn2EmsID.getSecond();
                addEmsObj(emsID, superObj, emsObj, emsID2ConvertObjs);
            }
        }
        return emsID2ConvertObjs;
    }

    @Override
    public void forSuperObj(Map<Integer, List<U2AMO>> emsID2convertObjs) {
        // 不需要处理
    }

    @Override
    protected EnumResType getEnumResType() {
        return EnumResType.NE;
    }

    /**
     * Every object of this type is accepted for response conversion, though forSuperObj does
     * nothing with them.
     */
    @Override
    protected boolean supporRspConvert(MeasureRecEnableReq convertObj) {
        return true;
    }
}
