package com.syberel.ifit.pathinfer.dao;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>Title: tunnel life cycle clean mapper</p>
 */
public interface TunnelLifeCycleCleanMapper {
    /**
     * select expired tunnel path resource id
     *
     * @param expire expire
     * @return list
     */
    List<String> selectExpiredTunnelData(long expire);

    /**
     * delete expired tunnel path data
     *
     * @param expire expire
     */
    void deleteExpiredTunnelPathData(long expire);

    /**
     * delete expired tunnel hop data
     *
     * @param tunnelPathIds tunnelPathIds
     */
    void deleteExpiredTunnelHopData(@Param("tunnelPathIds") List<String> tunnelPathIds);
}
