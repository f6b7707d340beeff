/*
 * Stores and reads the IP prefixes tied to white lists through EsqmWhiteListIPPrefixMapper, in the
 * same shape as the device-info DAO: query and count by WhiteListQueryReq, bulk save, and lookup
 * or deletion by white list names. Each method fetches the mapper from the inherited getMapper and
 * forwards its argument unchanged, with no null or empty checks and no logging.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.EsqmWhiteListIPPrefixMapper;
import com.syberel.ifit.config.persistence.model.EsqmWhiteListIPPrefix;
import com.syberel.ifit.dao.AbstractDao;
import com.syberel.ifit.model.IPPrefixDto;
import com.syberel.sqmipranservice.model.WhiteListQueryReq;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public class EsqmWhiteListIPPrefixDao extends AbstractDao {
    public List<EsqmWhiteListIPPrefix> getIPPrefixes(WhiteListQueryReq condition) {
        EsqmWhiteListIPPrefixMapper mapper = this.getMapper(EsqmWhiteListIPPrefixMapper.class);
        return mapper.getIPPrefixes(condition);
    }

    public void save(List<IPPrefixDto> ipPrefixes) {
        EsqmWhiteListIPPrefixMapper mapper = this.getMapper(EsqmWhiteListIPPrefixMapper.class);
        mapper.save(ipPrefixes);
    }

    public void deleteByWhiteListNames(@Param("list") List<String> whiteListNames) {
        EsqmWhiteListIPPrefixMapper mapper = this.getMapper(EsqmWhiteListIPPrefixMapper.class);
        mapper.deleteByWhiteListNames(whiteListNames);
    }

    public long getIPPrefixeCount(WhiteListQueryReq queryReq) {
        EsqmWhiteListIPPrefixMapper mapper = this.getMapper(EsqmWhiteListIPPrefixMapper.class);
        return mapper.getIPPrefixeCount(queryReq);
    }

    /**
     * Takes the same list of names as deleteByWhiteListNames, so callers can read the prefixes of
     * those lists before removing them.
     */
    public List<EsqmWhiteListIPPrefix> getByWhiteListNames(List<String> whiteListNames) {
        EsqmWhiteListIPPrefixMapper mapper = this.getMapper(EsqmWhiteListIPPrefixMapper.class);
        return mapper.getByWhiteListNames(whiteListNames);
    }
}
