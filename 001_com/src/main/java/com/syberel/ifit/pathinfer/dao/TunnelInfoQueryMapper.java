package com.syberel.ifit.pathinfer.dao;

import com.syberel.app.topo.vo.TunnelHop;
import com.syberel.ifit.pathinfer.entity.PathAndHopLink;
import com.syberel.ifit.pathinfer.entity.QueryTunnelPathParam;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Tunnel path info query
 */
public interface TunnelInfoQueryMapper {

    /**
     * query tunnelPathId
     *
     * @param queryParam query input params
     * @return tunnel path ids
     */
    List<String> queryTunnelPathIdByIdAndTime(QueryTunnelPathParam queryParam);

    /**
     * query tunnel hop info
     *
     * @param tunnelPathId tunnelPathId
     * @return tunnel hops
     */
    List<TunnelHop> queryTunnelHopById(String tunnelPathId);

    /**
     * query table links
     */
    List<PathAndHopLink> queryTableLinks(@Param("tunnelResIds") List<String> tunnelResIds);
}
