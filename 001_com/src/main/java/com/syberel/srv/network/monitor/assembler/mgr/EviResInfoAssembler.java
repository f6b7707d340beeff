/*
 * Assembler for EVI resources: it takes the MIB index straight from the inventory attributes and
 * tags each resource with two extra attributes.
 */
package com.syberel.srv.network.monitor.assembler.mgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.inv.EnumResType;
import com.syberel.srv.network.monitor.model.ResInfo;

import java.util.Map;

public class EviResInfoAssembler extends ResInfoAssembler {

    @Override
    public EnumResType getResType() {
        return EnumResType.EVI;
    }

    /**
     * Returns null when "iTestID" is absent; nothing here throws, despite the declared exception.
     */
    @Override
    public String parseMibIndex(Map<String, String> invResKeyValues) throws ServiceException {
        // 查找在MIB中的mib_index
        return invResKeyValues.get("iTestID");
    }

    /**
     * No unique type is derived for EVI, so this always returns null.
     */
    @Override
    public String parseUniqueType(String resFdn) {
        return null;
    }

    @Override
    public void addExAttr(ResInfo resInfo) {
        resInfo.addExAttr("SLM", "1");

        resInfo.addExAttr("DM", "2");
    }
}
