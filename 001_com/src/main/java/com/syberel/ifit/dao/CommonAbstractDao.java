/*
 * Spring component that hands out mapper instances for DBConstant's database, using a
 * MapperManager that Spring injects into the field; the setter can replace it afterwards.
 */
package com.syberel.ifit.dao;

import com.huawei.bsp.mybatis.session.MapperManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommonAbstractDao {

  @Autowired private MapperManager mapperMgr;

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
