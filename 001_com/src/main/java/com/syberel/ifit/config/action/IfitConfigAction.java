package com.syberel.ifit.config.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * Implementations cast req to the type they expect, so the caller must pass a matching object.
 */
public interface IfitConfigAction {
    /**
     * Request handle
     *
     * @param context request's context
     * @param req must cast to the request parameter type
     * @return result
     * @throws ServiceException 异常
     */
    Object action(HttpContext context, Object req) throws ServiceException;
}
