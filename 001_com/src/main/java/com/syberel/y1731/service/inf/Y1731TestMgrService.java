/*
 * Declares the Y.1731 test operations: create a test from a request, reconfigure or delete tests
 * by id list, and page through tests; create and reconfig also take the REST call's context.
 */
package com.syberel.y1731.service.inf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.OperationResult;
import com.syberel.sqmipranservice.model.Page;
import com.syberel.sqmipranservice.model.Y1731TestReq;

import java.util.List;

/**
 * Y1731 Service
 */
public interface Y1731TestMgrService {
    OperationResult create(Y1731TestReq y1731TestReq, HttpContext context);

    OperationResult reconfig(List<Long> idList, HttpContext context);

    OperationResult delete(List<Long> idList, String isForceDelete) throws ServiceException;

    Page getY1731Test(Page page);
}
