/*
 * Declares one lookup that takes a TunnelIdQueryVo and returns tunnel ID strings.
 */
package com.syberel.ifit.pathinfer.dao;

import com.syberel.ifit.pathinfer.entity.TunnelIdQueryVo;

import java.util.List;

public interface TunnelMapper {
    List<String> selectTunnelIdsByNodeIdAndIfIndex(TunnelIdQueryVo tunnelIdQueryVo);
}
