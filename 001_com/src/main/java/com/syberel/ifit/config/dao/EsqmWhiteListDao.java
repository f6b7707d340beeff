/*
 * Persists white list entries through EsqmWhiteListMapper: query entries and count them with the
 * same request, look one up by name, save one, and delete several by name. Every method fetches
 * the mapper from the inherited getMapper and forwards its argument as is, with no null or empty
 * checks, so such input reaches the mapper directly.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.EsqmWhiteListMapper;
import com.syberel.ifit.config.persistence.model.EsqmWhiteList;
import com.syberel.ifit.dao.AbstractDao;
import com.syberel.sqmipranservice.model.WhiteListDto;
import com.syberel.sqmipranservice.model.WhiteListQueryReq;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public class EsqmWhiteListDao extends AbstractDao {
    public List<EsqmWhiteList> getWhiteLists(WhiteListQueryReq queryReq) {
        EsqmWhiteListMapper esqmWhiteListMapper = this.getMapper(EsqmWhiteListMapper.class);
        return esqmWhiteListMapper.getWhiteLists(queryReq);
    }

    public void save(WhiteListDto whiteList) {
        EsqmWhiteListMapper esqmWhiteListMapper = this.getMapper(EsqmWhiteListMapper.class);
        esqmWhiteListMapper.save(whiteList);
    }

    public void delete(@Param("list") List<String> names) {
        EsqmWhiteListMapper esqmWhiteListMapper = this.getMapper(EsqmWhiteListMapper.class);
        esqmWhiteListMapper.delete(names);
    }

    /**
     * Takes the same WhiteListQueryReq as getWhiteLists, so a caller can pair the two to get a
     * list together with its total count.
     */
    public long getWhiteListCount(WhiteListQueryReq queryReq) {
        EsqmWhiteListMapper esqmWhiteListMapper = this.getMapper(EsqmWhiteListMapper.class);
        return esqmWhiteListMapper.getWhiteListCount(queryReq);
    }

    public EsqmWhiteList getByName(String name) {
        EsqmWhiteListMapper esqmWhiteListMapper = this.getMapper(EsqmWhiteListMapper.class);
        return esqmWhiteListMapper.getByName(name);
    }
}
