package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.persistence.model.EsqmWhiteListIPPrefix;
import com.syberel.ifit.model.IPPrefixDto;
import com.syberel.sqmipranservice.model.WhiteListQueryReq;

import java.util.List;

/**
 * 白名单关联IP地址段Mapper
 */
public interface EsqmWhiteListIPPrefixMapper {
    /**
     * 根据查询参数获取响应的ip地址记录
     *
     * @param queryReq 查询参数
     * @return IP地址列表
     */
    List<EsqmWhiteListIPPrefix> getIPPrefixes(WhiteListQueryReq queryReq);

    /**
     * 保存数据
     *
     * @param ipPrefixes 要保存的ip记录列表
     */
    void save(List<IPPrefixDto> ipPrefixes);

    /**
     * 根据白名单名称删除相应的记录
     *
     * @param whiteListNames 白名单名称列表
     */
    void deleteByWhiteListNames(List<String> whiteListNames);

    /**
     * 根据查询参数获取总数
     *
     * @param queryReq 查询参数
     * @return 总数
     */
    long getIPPrefixeCount(WhiteListQueryReq queryReq);

    /**
     * 根据白名单名称列表查询记录
     *
     * @param whiteListNames 白名单名称列表
     * @return ip地址记录列表
     */
    List<EsqmWhiteListIPPrefix> getByWhiteListNames(List<String> whiteListNames);
}
