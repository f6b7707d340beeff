/*
 * Resolves the inventory link uuids that join each adjacent pair of devices in an ordered device
 * path. getUuids walks the list in pairs. For each pair it takes the link id preset on the
 * downstream device, or queries the inventory for the forward link, and it then always queries the
 * reverse link too. findLinks runs one inventory query of type resType and keeps only the records
 * whose end interface names end with the requested port names.
 */
package com.syberel.app.topo.relatedres;

import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.sqmipranwebsite.model.Dev;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LinkFinder implements ResFinder {
    /**
     * Inventory resource type passed to every query; it stays null until setResType is called.
     */
    private String resType;
    
    @Override
    public List<String> getUuids(List<Dev> devList) {
        List<String> linkIds = new ArrayList<String>(devList.size());
        // Stops one short of the end so index i+1 stays valid; lists of zero or one device yield
        // no pairs, and devices A,B,C give the pairs (A,B) and (B,C).
        for (int i = 0; i < devList.size() - 1; i++) {
            Dev fromDev = devList.get(i);
            Dev toDev = devList.get(i + 1);
            if (StringUtils.isEmpty(fromDev.getOutPortName()) || StringUtils.isEmpty(toDev.getInPortName())) {
                LOGGER.warn("can not find {} from dev:{},toDev:{}", resType, JsonUtil.toJson(fromDev),
                        JsonUtil.toJson(toDev));
                continue;
            }
            if (StringUtils.isEmpty(toDev.getLinkId())) {
                // from f1:1 to f2:1
                linkIds.addAll(
                        findLinks(fromDev.getUuid(), fromDev.getOutPortName(), toDev.getUuid(), toDev.getInPortName()));
            } else {
                // A preset link id replaces only the forward lookup; the reverse lookup below
                // still runs, and the collected ids are not deduplicated.
                linkIds.addAll(Arrays.asList(toDev.getLinkId()));
            }
            
            // from f2:1 to f1:1
            linkIds.addAll(
                    findLinks(toDev.getUuid(), toDev.getInPortName(), fromDev.getUuid(), fromDev.getOutPortName()));
        }
        return linkIds;
    }
    

    private List<String> findLinks(String fromDevId, String fromDevIf, String toDevId, String toDevIf) {
        List<String> linkIds = new ArrayList<>(10);
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put("aEndDeviceID", Arrays.asList(fromDevId));
        qryParas.put("aEndInterfaceName", fromDevIf);
        qryParas.put("zEndDeviceID", Arrays.asList(toDevId));
        qryParas.put("zEndInterfaceName", toDevIf);
        
        List<Map<String, Object>> links =
                CommonInvUtils.getGPInv(resType, "uuid,aEndInterfaceName,zEndInterfaceName", qryParas);
        for (Map<String, Object> link : links) {
            String aEndInterfaceName = (String) link.get("aEndInterfaceName");
            String zEndInterfaceName = (String) link.get("zEndInterfaceName");
            // Interface names are matched by suffix, so a returned name only has to end with the
            // requested port name.
            if (aEndInterfaceName == null || !aEndInterfaceName.endsWith(fromDevIf) || zEndInterfaceName == null
                    || !zEndInterfaceName.endsWith(toDevIf)) {
                continue;
            }
            linkIds.add((String) link.get("uuid"));
        }
        return linkIds;
    }


    public String getResType() {
        return resType;
    }


    public void setResType(String resType) {
        this.resType = resType;
    }    
}
