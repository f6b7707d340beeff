/*
 * Declares a service that saves transfer server settings with an HTTP context and returns a string
 * for a context.
 */
package com.syberel.app.nbi.inf;

import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.app.nbi.vo.TransferServerInfo;

/**
 * File transmission client service
 */
public interface ITransmissionClientService
{
    void save(TransferServerInfo servInfo, HttpContext context);
    
    String get(HttpContext context);
}
