/*
 * Maps an RncInterface to an inventory record of type RNCInterface, keyed by its IP and carrying
 * the mask and the numeric IP. When an Rnc is attached, the record also gets that RNC's name and a
 * long ID generated from the name.
 */
package com.syberel.srv.ipran.inventory;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.ipran.Rnc;
import com.huawei.sqm.ipran.RncInterface;
import com.utraffic.cbb.sdk.idgen.IDGenerate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class RncInterfaceAdaptor implements Adaptor {
    @Override
    public String getName(Object obj) {
        return ((RncInterface) obj).getName();
    }

    @Override
    public String getResId(Object obj) {
        return ((RncInterface) obj).getIpAddr().getIp();
    }

    @Override
    public String getResType() {
        return "RNCInterface";
    }

    @Override
    public Map<String, Object> convertObj2Map(Object obj) {
        RncInterface rncInterface = (RncInterface) obj;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("dsrcID", "SQM");
        map.put("dsrcResID", rncInterface.getIpAddr().getIp());
        map.put("showName", rncInterface.getName());
        map.put("ipAddress", rncInterface.getIpAddr().getIp());
        map.put("subnetMask", rncInterface.getIpAddr().getMaskString());
        map.put("ipNum", IPAddress.ipString2Int(rncInterface.getIpAddr().getIp()));
        Rnc rnc = rncInterface.getRnc();
        // Without an Rnc, rncId and rncName are left out and the record is still returned.
        if (rnc != null) {
            try {
                map.put("rncId", IDGenerate.getCommonLongID(rnc.getName()));
            } catch (ServiceException e) {
                LoggerFactory.getLogger(getClass()).error("get long id error", e);
                // If ID generation fails, the whole record becomes an empty immutable map, and
                // InventoryAdaptor still sends that map in place of this interface.
                return Collections.emptyMap();
            }
            map.put("rncName", rnc.getName());
        }
        return map;
    }
}
