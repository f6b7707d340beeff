package com.syberel.ifit.config.dao.mapper;

import com.syberel.ifit.config.persistence.model.EsqmWhiteList;
import com.syberel.sqmipranservice.model.WhiteListDto;
import com.syberel.sqmipranservice.model.WhiteListQueryReq;

import java.util.List;

/**
 * 白名单Mapper
 */
public interface EsqmWhiteListMapper {
    /**
     * 根据查询条件获取白名单
     *
     * @param queryReq 查询条件对象
     * @return 结果列表
     */
    List<EsqmWhiteList> getWhiteLists(WhiteListQueryReq queryReq);

    /**
     * 保存或者更新白名单
     *
     * @param whiteList 白名单对象
     */
    void save(WhiteListDto whiteList);

    /**
     * 删除对应的白名单
     *
     * @param names 白名单名称
     */
    void delete(List<String> names);

    /**
     * 获取白名单总数
     *
     * @param queryReq 获取白名单总数查询条件对象
     * @return 白名单总数
     */
    long getWhiteListCount(WhiteListQueryReq queryReq);

    /**
     * 根据名称获取白名单
     *
     * @param name 名称
     * @return 相应的白名单数据
     */
    EsqmWhiteList getByName(String name);
}
