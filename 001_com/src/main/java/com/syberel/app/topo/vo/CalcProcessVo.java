/*
 * Holds the inputs and results of one path calculation: the device paths found, VPN id and type,
 * source and sink devices, a path limit, per-index property maps and an interrupt flag.
 */
package com.syberel.app.topo.vo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class CalcProcessVo {

    private List<List<Dev>> path = Lists.newArrayList();

    private String vpnId;

    private String vpnType;

    private String srcDeviceId;

    private Integer maxPathCount;

    private String snkDeviceId;

    private Map<Integer, Map<String, Object>> propertyMap = Maps.newHashMap();

    private boolean interrupt;

    public void clear() {
        path.clear();
        this.vpnId = null;
        this.vpnType = null;
        this.srcDeviceId = null;
        this.maxPathCount = null;
        this.snkDeviceId = null;
        // Clearing also marks the run as interrupted, not reset.
        this.interrupt = true;
        propertyMap.clear();
    }
}
