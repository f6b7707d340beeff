/*
 * Reads and updates the Ifit monitor strategy of an NE, keyed by its neuuid, through
 * IfitStrategyConfigMapper; the class is a Spring repository and both methods fetch the mapper on
 * each call.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.IfitStrategyConfigMapper;
import com.syberel.ifit.dao.CommonAbstractDao;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class IfitStrategyConfigDao extends CommonAbstractDao {
    public List<String> queryIfitMonitorStrategy(String neuuid) {
        IfitStrategyConfigMapper ifitStrategyConfigMapper = this.getMapper(IfitStrategyConfigMapper.class);
        return ifitStrategyConfigMapper.queryIfitMonitorStrategy(neuuid);
    }

    /**
     * The strategy comes before the neuuid; both are Strings, so swapping them compiles but writes
     * to the wrong key.
     */
    public void updateIfitMonitorStrategy(String strategy, String neuuid) {
        IfitStrategyConfigMapper ifitStrategyConfigMapper = this.getMapper(IfitStrategyConfigMapper.class);
        ifitStrategyConfigMapper.updateIfitMonitorStrategy(strategy, neuuid);
    }
}
