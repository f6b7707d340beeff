package com.syberel.ifit.pathinfer.dao;

import com.syberel.ifit.pathinfer.entity.QueryTunnelPathParam;
import com.syberel.ifit.pathinfer.entity.TunnelInfoSrcDto;
import com.syberel.ifit.pathinfer.entity.TunnelPathEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>Title: tunnel path mapper</p>
 */
public interface TunnelPathMapper {
    /**
     * select tunnel path db data
     *
     * @return list
     */
    List<String> selectResInsId();

    /**
     * select acTunnelResId via acTunnelResId and time
     */
    List<TunnelPathEntity> selectByAcTunnelResId(QueryTunnelPathParam queryTunnelPath);

    /**
     * insert data to tunnel path table
     *
     * @param tunnels tunnels
     */
    void insertTunnelPath(List<TunnelPathEntity> tunnels);

    //select all tunnel info
    List<TunnelPathEntity> getTunnelPathAllInfo();

    /**
     * if not exist that tunnel data in table tab_tunnel_path_entry's status is 2
     * set the status to 0
     * @param endTime end time
     */
    void updateFullTunnelPathOld(@Param("endTime") long endTime);

    /**
     * if the tunnel data is old, change the status 0 to 1
     *
     * @param tunnelSrcDtoList tunnelSrcDtoList
     */
    void updatePartTunnelPathOld(List<TunnelInfoSrcDto> tunnelSrcDtoList);

}
