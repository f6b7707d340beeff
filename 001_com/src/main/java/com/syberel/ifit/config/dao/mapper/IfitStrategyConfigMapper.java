/*
 * Reads and overwrites monitor strategy strings stored under a name, with values bound by their
 * @Param keys.
 */
package com.syberel.ifit.config.dao.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface IfitStrategyConfigMapper {
    List<String> queryIfitMonitorStrategy(@Param("name") String name);

    void updateIfitMonitorStrategy(@Param("strategy") String strategy, @Param("name") String name);
}
