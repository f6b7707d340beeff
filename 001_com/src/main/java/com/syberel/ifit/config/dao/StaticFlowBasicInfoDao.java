/*
 * Persists static flow base configuration records through a StaticFlowBasicInfoMapper obtained
 * from the inherited getMapper. It supports bulk insert, bulk delete by flow ID, lookup by flow
 * IDs, and a paged search with a matching count. Writes skip a null or empty list, and lookups
 * return an empty list or 0 for a null input. The paged search converts the request's page number
 * into a row offset before calling the mapper.
 */
package com.syberel.ifit.config.dao;

import com.syberel.ifit.config.dao.mapper.StaticFlowBasicInfoMapper;
import com.syberel.ifit.dao.CommonAbstractDao;
import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.QueryStaticFlowBasicInfoReq;
import com.syberel.sqmipranservice.model.StaticFlowBasicInfo;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 静态流基本配置数据持久化
 */
@Component
public class StaticFlowBasicInfoDao extends CommonAbstractDao {

    /**
     * 批量新增静态流基本配置数据
     *
     * @param staticFlowBasicInfos 静态流基本配置数据
     * @throws DataAccessException exception happens when visit data
     */
    public void insertStaticFlowBasicInfos(List<StaticFlowBasicInfo> staticFlowBasicInfos)
        throws DataAccessException {
        // A null or empty list returns without obtaining a mapper, so no insert statement runs.
        if (!CollectionUtils.isEmpty(staticFlowBasicInfos)) {
            StaticFlowBasicInfoMapper staticFlowBasicInfoMapper = getMapper(StaticFlowBasicInfoMapper.class);
            staticFlowBasicInfoMapper.insertStaticFlowBasicInfos(staticFlowBasicInfos);
        }
    }

    /**
     * 批量删除静态流基本配置数据
     *
     * @param flowIds 静态流ID
     * @throws DataAccessException exception happens when visit data
     */
    public void deleteStaticFlowBasicInfos(List<String> flowIds)
        throws DataAccessException {
        if (!CollectionUtils.isEmpty(flowIds)) {
            StaticFlowBasicInfoMapper staticFlowBasicInfoMapper = getMapper(StaticFlowBasicInfoMapper.class);
            staticFlowBasicInfoMapper.deleteStaticFlowBasicInfos(flowIds);
        }
    }

    /**
     * 根据静态流基本配置数据id集合查询静态流基本配置数据列表
     *
     * @param flowIdList 静态流基本配置数据id列表
     * @return 静态流基本配置数据列表
     * @throws DataAccessException exception happens when visit data
     */
    public List<StaticFlowBasicInfo> queryStaticFlowBasicInfosByFlowId(List<String> flowIdList)
        throws DataAccessException {
        // Only null returns early; an empty ID list still reaches the mapper.
        if (Objects.isNull(flowIdList)) {
            return Collections.emptyList();
        }
        StaticFlowBasicInfoMapper staticFlowBasicInfoMapper = getMapper(StaticFlowBasicInfoMapper.class);
        return staticFlowBasicInfoMapper.queryStaticFlowBasicInfosByFlowId(flowIdList);
    }

    /**
     * 根据查询条件分页查询静态流基本配置数据列表
     *
     * @param queryStaticFlowBasicInfoReq 查询条件
     * @return 静态流基本配置数据列表
     * @throws DataAccessException exception happens when visit data
     */
    public List<StaticFlowBasicInfo> queryStaticFlowBasicInfos(QueryStaticFlowBasicInfoReq queryStaticFlowBasicInfoReq)
        throws DataAccessException {
        if (Objects.isNull(queryStaticFlowBasicInfoReq)) {
            return Collections.emptyList();
        }
        StaticFlowBasicInfoMapper staticFlowBasicInfoMapper = getMapper(StaticFlowBasicInfoMapper.class);
        PageCondition page = new PageCondition();
        // The request's page index counts from 1 and becomes a row offset: index 3 with size 20
        // gives (3 - 1) * 20 = 40, so reading starts at the 41st row and takes up to 20 rows. The
        // request's page must be non-null, and the index must be at least 1 for the offset to be
        // non-negative.
        page.setIndex((queryStaticFlowBasicInfoReq.getPage().getIndex() - 1) *
            queryStaticFlowBasicInfoReq.getPage().getSize());
        page.setSize(queryStaticFlowBasicInfoReq.getPage().getSize());
        return staticFlowBasicInfoMapper.queryStaticFlowBasicInfos(queryStaticFlowBasicInfoReq, page);
    }

    /**
     * 根据查询条件查询静态流基本配置数据数量
     *
     * @param queryStaticFlowBasicInfoReq 查询条件
     * @return 静态流基本配置数据数量
     */
    public Integer queryStaticFlowBasicInfoCount(QueryStaticFlowBasicInfoReq queryStaticFlowBasicInfoReq) {
        if (Objects.isNull(queryStaticFlowBasicInfoReq)) {
            // A null request yields 0 without a query, matching the empty list that
            // queryStaticFlowBasicInfos returns for null, so the count and the page agree.
            return 0;
        }
        StaticFlowBasicInfoMapper staticFlowBasicInfoMapper = getMapper(StaticFlowBasicInfoMapper.class);
        return staticFlowBasicInfoMapper.queryStaticFlowBasicInfoCount(queryStaticFlowBasicInfoReq);
    }
}
