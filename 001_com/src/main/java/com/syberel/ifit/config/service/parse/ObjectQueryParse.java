package com.syberel.ifit.config.service.parse;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;

/**
 * 根据 objectQueryRequest 中的条件查询对应的实体数据
 */
public interface ObjectQueryParse {
    /**
     * @param queryReq 请求 
     * @return ObjectQueryResp
     * @throws AnlyServiceException 异常 
     */
    ObjectQueryResp queryObjects(ObjectQueryReq queryReq) throws AnlyServiceException;

    /**
     * @return 支持的查询对象名
     */
    String supportQueryObjectName();

    /**
     * 检查请求是否合法
     * @param queryReq 请求
     * @throws AnlyServiceException 异常 
     */
    void checkQueryReqValid(ObjectQueryReq queryReq) throws AnlyServiceException;
}
