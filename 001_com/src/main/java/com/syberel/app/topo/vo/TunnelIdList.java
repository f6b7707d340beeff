/*
 * Pairs a list of tunnel ID strings with a string-keyed map of extra trail values.
 */
package com.syberel.app.topo.vo;

import lombok.Data;
import lombok.ToString;

import java.util.List;
import java.util.Map;

@ToString
@Data
public class TunnelIdList {
    private List<String> tunnelIds;

    private Map<String,Object> tunnelTrailInfo;

}
