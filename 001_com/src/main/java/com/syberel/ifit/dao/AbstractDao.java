/*
 * Base for DAOs that get MyBatis mapper instances from a MapperManager bound to DBConstant's
 * database name; setMapperMgr must run before getMapper.
 */
package com.syberel.ifit.dao;

import com.huawei.bsp.mybatis.session.MapperManager;

public abstract class AbstractDao {

    protected MapperManager mapperMgr;

    public <T> T getMapper(Class<T> mapperIntf) {
        return mapperMgr.getMapper(mapperIntf, DBConstant.DB_NAME);
    }

    public MapperManager getMapperMgr() {
        return mapperMgr;
    }

    public void setMapperMgr(MapperManager mapperMgr) {
        this.mapperMgr = mapperMgr;
    }

}
