/*
 * Finds inventory resources of type resType attached to the in and out ports of each device.
 * devAttr and ifAttr serve both as query keys and as switches. A key containing "name" in any case
 * makes the query use device or port names, and otherwise uuids or port ids. Each non-empty port
 * then yields one inventory query that returns uuids.
 */
package com.syberel.app.topo.relatedres;

import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.sqmipranwebsite.model.Dev;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class PortRelatedResFinder implements ResFinder {
    private String devAttr; // dev uuid or name
    private String ifAttr; // interface uuid or name
    private String resType;
    
    @Override
    public List<String> getUuids(List<Dev> devList) {
        // Both keys must be set through the Lombok setters first; otherwise nothing is queried and
        // an empty list is returned.
        if (null == devAttr || null == ifAttr) {
            LOGGER.error("init devAttr or ifAttr failed, pelease check your code");
            return Collections.emptyList();
        }
        List<String> ids = new ArrayList<String>(devList.size() * 2);
        for (Dev dev : devList) {
            // Example: with devAttr "devName" and ifAttr "ifId", the device is matched by its name
            // and the ports by their ids.
            String devParam = devAttr.toLowerCase(Locale.ENGLISH).contains("name") ? dev.getName() : dev.getUuid(); 
            String inIfParam = ifAttr.toLowerCase(Locale.ENGLISH).contains("name") ? dev.getInPortName() : dev.getInPortId();
            String outIfParam = ifAttr.toLowerCase(Locale.ENGLISH).contains("name") ? dev.getOutPortName() : dev.getOutPortId();
            // Empty port values are skipped, but the device value is used in the query even when
            // it is empty.
            if (!StringUtils.isEmpty(inIfParam)) {
                ids.addAll(findIds(devParam, inIfParam));
            }
            
            if (!StringUtils.isEmpty(outIfParam)) {
                ids.addAll(findIds(devParam, outIfParam));
            }
        }
        return ids;
    }

    private List<String> findIds(String devParam, String ifParam) {
        List<String> ids = new ArrayList<String>(10);
        Map<String, Object> qryParas = new HashMap<>();
        qryParas.put(devAttr, Arrays.asList(devParam));
        qryParas.put(ifAttr, Arrays.asList(ifParam));
        List<Map<String, Object>> invs = CommonInvUtils.getGPInv(resType, "uuid", qryParas);
        for (Map<String, Object> inv : invs) {
            ids.add((String) inv.get("uuid"));
        }
        return ids;
    }
}
