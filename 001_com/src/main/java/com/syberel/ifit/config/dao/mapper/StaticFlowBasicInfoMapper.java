package com.syberel.ifit.config.dao.mapper;

import com.syberel.sqmipranservice.model.PageCondition;
import com.syberel.sqmipranservice.model.QueryStaticFlowBasicInfoReq;
import com.syberel.sqmipranservice.model.StaticFlowBasicInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 静态流基本信息持久化mapper
 *
 */
public interface StaticFlowBasicInfoMapper {
    /**
     * 批量新增
     *
     * @param staticFlowBasicInfos 新增对象
     */
    void insertStaticFlowBasicInfos(@Param("staticFlowBasicInfos") List<StaticFlowBasicInfo> staticFlowBasicInfos);

    /**
     * 删除静态流基本信息
     *
     * @param flowIds 要删除的静态流flowId列表
     */
    void deleteStaticFlowBasicInfos(@Param("flowIds") List<String> flowIds);

    /**
     * 查询静态流基本信息分页
     *
     * @param queryStaticFlowBasicInfoReq 查询请求信息
     * @param page                        分页
     * @return List
     */
    List<StaticFlowBasicInfo> queryStaticFlowBasicInfos(
            @Param("queryStaticFlowBasicInfoReq") QueryStaticFlowBasicInfoReq queryStaticFlowBasicInfoReq,
            @Param("page") PageCondition page);

    /**
     * 根据flowId查询本地已存在的信息
     *
     * @param flowIds 静态流flowId集合
     * @return List
     */
    List<StaticFlowBasicInfo> queryStaticFlowBasicInfosByFlowId(@Param("flowIds") List<String> flowIds);

    /**
     * 根据查询条件查询静态流基本信息数目
     *
     * @param queryStaticFlowBasicInfoReq 查询请求信息
     * @return Integer
     */
    Integer queryStaticFlowBasicInfoCount(
            @Param("queryStaticFlowBasicInfoReq") QueryStaticFlowBasicInfoReq queryStaticFlowBasicInfoReq);
}
