/*
 * Contract for handling an IFIT configuration request: deploy, undo, modify, start and stop each
 * take the HTTP context and the request and return an IfitConfigResp, and supportFeature names the
 * feature key an implementation serves.
 */
package com.syberel.ifit.config.service.configuration;

import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.model.IfitConfigReq;
import com.syberel.sqmipranservice.model.IfitConfigResp;

/**
 * ifit configuration config interface.
 */
public interface IfitConfigurationConfig {
    IfitConfigResp doConfig(HttpContext context, IfitConfigReq ifitConfigReq);

    IfitConfigResp undoConfig(HttpContext context, IfitConfigReq ifitConfigReq);

    IfitConfigResp modifyConfig(HttpContext context, IfitConfigReq ifitConfigReq);

    IfitConfigResp startConfig(HttpContext context, IfitConfigReq ifitConfigReq);

    IfitConfigResp stopConfig(HttpContext context, IfitConfigReq ifitConfigReq);

    String supportFeature();
}
