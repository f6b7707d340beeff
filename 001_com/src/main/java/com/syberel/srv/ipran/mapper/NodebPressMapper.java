package com.syberel.srv.ipran.mapper;

import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.syberel.app.topo.vo.TopoLink;
import com.syberel.app.topo.vo.TopoNetworkElement;
import com.syberel.app.topo.vo.TopoVo;

import java.util.List;
import java.util.Map;

/**
 * 具体概述:查询和批量插入拓扑信息
 */
public interface NodebPressMapper
{
    /**
     * getTopoLink
     *
     * @param paramList paramList
     * @return List<TopoLink>
     */
    List<TopoLink> getTopoLink(List<Criterion> paramList);

    /**
     * getTopoNe
     *
     * @param paramList paramList
     * @return List<TopoNetworkElement>
     */
    List<TopoNetworkElement> getTopoNe(List<Criterion> paramList);

    /**
     * getTopoInfo
     *
     * @param paramList paramList
     * @return List<Map<String, Object>>
     */
    List<Map<String, Object>> getTopoInfo(List<Criterion> paramList);

    /**
     * insertTopoLink
     *
     * @param links links
     */
    void insertTopoLink(List<TopoLink> links);

    /**
     * insertTopoNe
     *
     * @param nes nes
     */
    void insertTopoNe(List<TopoNetworkElement> nes);

    /**
     * insertTopoInfo
     *
     * @param topoVoList topoVoList
     */
    void insertTopoInfo(List<TopoVo> topoVoList);

    /**
     * deleteTopoLink
     *
     * @param paramList paramList
     */
    void deleteTopoLink(List<Criterion> paramList);

    /**
     * deleteTopoNe
     *
     * @param paramList paramList
     */
    void deleteTopoNe(List<Criterion> paramList);

    /**
     * deleteTopoInfo
     *
     * @param paramList paramList
     */
    void deleteTopoInfo(List<Criterion> paramList);
}
