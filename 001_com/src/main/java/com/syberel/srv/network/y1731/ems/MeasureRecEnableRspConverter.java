/*
 * Converts MeasureRecEnableRsp responses in one direction only: toEmsObj produces nothing, while
 * forSuperObj rewrites each response's iNEID from the NE ID the EMS reported to that NE's emsUuid.
 * Responses first pass through the base-class filter. The NE FDN/UUID table is then fetched once
 * per call from the shared scanner, and each EMS ID's responses are mapped using that EMS's own
 * table.
 */
package com.syberel.srv.network.y1731.ems;

import com.huawei.sqm.network.y1731.ems.MeasureRecEnableRsp;
import com.huawei.sqm.network.y1731.ems.U2AMO;
import com.huawei.sqm.platform.inv.EnumResType;
import com.syberel.cbb.common.util.MapUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeasureRecEnableRspConverter extends AbstractEmsObjConverter<MeasureRecEnableRsp> {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(MeasureRecEnableRspConverter.class);
    
    @Override
    public String supportClassName() {
        return MeasureRecEnableRsp.class.getName();
    }
    
    @Override
    public Map<Integer, Map<U2AMO, U2AMO>> toEmsObj(Map<U2AMO, U2AMO> convertObjs) {
        return Collections.emptyMap();
    }
    
    @Override
    public void forSuperObj(Map<Integer, List<U2AMO>> emsID2convertObjs) {
        // Keeps only the responses the base class accepts; if none remain, the scanner is never
        // queried.
        Map<Integer, List<U2AMO>> filterEmsID2convertObjs = filterRspObjs(emsID2convertObjs);
        if (MapUtils.isEmpty(filterEmsID2convertObjs)) {
            LOGGER.warn("filterEmsID2convertObjs empty.");
            return;
        }
        
        // 获取网元emsUuid与fdn
        Map<Integer, Map<String, String>> emsID2FdnUuids = scanner.getEmsID2FdnUuids(EnumResType.NE);
        // 将实体的网元ID替换为emsUuid
        for (Map.Entry<Integer, List<U2AMO>> filterEmsID2convertObjEntry : filterEmsID2convertObjs.entrySet()) {
            List<U2AMO> convertObjs = filterEmsID2convertObjEntry.getValue();
            if (CollectionUtils.isEmpty(convertObjs)) {
                continue;
            }
            
            Integer emsID = filterEmsID2convertObjEntry.getKey();
            Map<String, String> emsNeId2Uuids = toEmsNeId2Uuids(emsID2FdnUuids.get(emsID));
            // If this EMS yields an empty NE ID to emsUuid lookup, its responses keep their
            // original iNEID and the next EMS is processed.
            if (MapUtils.isEmpty(emsNeId2Uuids)) {
                LOGGER.error("emsNeId2Uuids is empty.emsID={}", emsID);
                continue;
            }
            
            for (U2AMO convertObj : convertObjs) {
                if (null == convertObj) {
                    continue;
                }
                // Each response is changed in place, so callers see the emsUuid in the same
                // objects they passed in.
                MeasureRecEnableRsp superObj = (MeasureRecEnableRsp)convertObj;
                String neID = superObj.getiNEID();
                String emsUuid = emsNeId2Uuids.get(neID);
                superObj.setiNEID(emsUuid);
            }
        }
        
    }
    
    @Override
    protected EnumResType getEnumResType() {
        return EnumResType.NE;
    }
    
    @Override
    protected boolean supporRspConvert(MeasureRecEnableRsp convertObj) {
        return !StringUtils.isEmpty(convertObj.getiNEID());
    }
}
