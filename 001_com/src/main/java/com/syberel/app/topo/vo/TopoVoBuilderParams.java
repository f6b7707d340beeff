/*
 * Bundles the inputs for building topology views; it is made only through the generated builder
 * and read through getters, so unset object fields stay null and twampCount stays 0.
 */
package com.syberel.app.topo.vo;

import lombok.Builder;
import lombok.Getter;

import java.util.List;
import java.util.Map;

@Getter
@Builder
public class TopoVoBuilderParams {
    Map<Integer, List<TopoNetworkElement>> path2HopMap;
    List<Map<String,Object>> topoInfo;
    Map<Integer, List<TopoLink>> path2LinkMap;
    List<TopoLink> topoLink;
    Map<String, Integer> statusMap;
    List<TopoNetworkElement> topoNe;
    int twampCount;
    String nodebId;
}
