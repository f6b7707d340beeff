package com.syberel.ifit.pathinfer.dao;

import com.syberel.ifit.pathinfer.entity.TunnelHopEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>Title: tunnel hop mapper</p>
 */
public interface TunnelHopMapper {
    /**
     * save tunnel hop data to db
     * @param tunnelHops tunnel hop list
     */
    void insertTunnelHop(List<TunnelHopEntity> tunnelHops);

    /**
     * set tab_tunnel_hop's status to 0.
     * @param endTime end time
     */
    void updateFullTunnelHopOld(@Param("endTime") long endTime);
}
