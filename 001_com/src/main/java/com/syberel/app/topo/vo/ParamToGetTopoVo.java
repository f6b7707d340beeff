/*
 * Read-only holder built through Lombok's builder; toBuilder copies an instance so callers can
 * change some fields without altering the original.
 */
package com.syberel.app.topo.vo;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * 查询拓扑的参数和返回值的封装
 *
 */
@Builder(toBuilder = true)
@Getter
public class ParamToGetTopoVo {
    String nodebId;
    List<Map<String, Object>> topoInfo;
    List<TopoLink> topoLink;
    List<TopoNetworkElement> topoNe;
    Map<Integer, List<TopoNetworkElement>> path2HopMap;

    Map<Integer, List<TopoLink>> path2LinkMap;

    Map<String, Integer> statusMap;
    int twampExistFlag;
}
