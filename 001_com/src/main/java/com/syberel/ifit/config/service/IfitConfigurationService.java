/*
 * Single operation: doConfig takes the request's HttpContext and an IfitConfigReq and returns an
 * IfitConfigResp.
 */
package com.syberel.ifit.config.service;

import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;

public interface IfitConfigurationService {


    IfitConfigResp doConfig(HttpContext contextHeader, IfitConfigReq ifitConfigReq);
}
