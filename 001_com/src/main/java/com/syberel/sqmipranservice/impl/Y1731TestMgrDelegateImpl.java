package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.delegate.Y1731TestMgrDelegate;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.sqmipranservice.model.Page;
import com.syberel.sqmipranservice.model.Y1731TestReq;
import com.syberel.y1731.service.Y1731TestMgrServiceImpl;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Each call hands its parsed input on to Y1731TestMgrServiceImpl and does no checks of its own.
 */
@Component
public class Y1731TestMgrDelegateImpl implements Y1731TestMgrDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(Y1731TestMgrDelegateImpl.class);

    @Autowired
    private Y1731TestMgrServiceImpl y1731TestMgrService;

    /**
     * 查询y1731测试列表
     *
     * @param context 请求上下文
     * @param page    分页对象
     * @return 分页结果
     * @throws ServiceException 服务异常
     */
    @Override
    public Page get1731Test(HttpContext context, String page) throws ServiceException {

        // The page argument is JSON text and is parsed into Page before the query.
        Page webPage = JsonUtil.fromJson(page, Page.class);

        return y1731TestMgrService.getY1731Test(webPage);
    }

    /**
     * 创建y1731测试
     *
     * @param context 请求上下文
     * @param y1731TestReq y1731测试对象
     * @return 操作结果
     * @throws ServiceException 服务异常
     */
    @Override
    public OperationResult batchCreate1731Test(HttpContext context, Y1731TestReq y1731TestReq)
            throws ServiceException {
        LOGGER.warn("begin to create the test!");
        return y1731TestMgrService.create(y1731TestReq, context);
    }

    /**
     * 批量删除y1731测试列表
     *
     * @param context 请求上下文
     * @param ids           id集合
     * @param isForceDelete 是否强制删除
     * @return 操作结果
     * @throws ServiceException 服务异常
     */
    @Override
    public OperationResult batchDelete1731Test(HttpContext context, String ids, String isForceDelete)
            throws ServiceException {
        // ids must be a JSON array of numbers, parsed as List<Long> through the {0}<{1}> type
        // pattern. isForceDelete is passed on as the raw string.
        return y1731TestMgrService.delete(JsonUtil.fromJson(ids,
                "{0}<{1}>", new Class[]{List.class, Long.class}), isForceDelete);
    }

    /**
     * 批量重配y1731测试
     *
     * @param context 请求上下文
     * @param ids     id集合
     * @return 操作结果
     * @throws ServiceException 服务异常
     */
    @Override
    public OperationResult batchReconfig1731Test(HttpContext context, String ids) throws ServiceException {
        // Same List<Long> parsing as delete. The request context is passed to reconfig, as it is
        // to create.
        return y1731TestMgrService.reconfig(JsonUtil.fromJson(ids,
                "{0}<{1}>", new Class[]{List.class, Long.class}), context);
    }
}
