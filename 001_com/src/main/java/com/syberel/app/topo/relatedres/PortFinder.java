/*
 * Collects the port ids recorded on each device of a path, out port before in port for each
 * device, skipping empty ids without deduplicating them.
 */
package com.syberel.app.topo.relatedres;

import com.syberel.sqmipranwebsite.model.Dev;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PortFinder implements ResFinder {

    @Override
    public List<String> getUuids(List<Dev> devList) {
        // Each device contributes at most two ids, hence the capacity.
        List<String> portIds = new ArrayList<>(devList.size() * 2);
        for (Dev dev : devList) {
            if (!StringUtils.isEmpty(dev.getOutPortId())) {
                portIds.add(dev.getOutPortId());
            }
            
            if (!StringUtils.isEmpty(dev.getInPortId())) {
                portIds.add(dev.getInPortId());
            }
        }
        return portIds;
    }

}
