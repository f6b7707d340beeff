/*
 * Reads paging from the request context and forwards it as the "page" parameter to the relations
 * REST endpoint, returning that endpoint's response text unchanged.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.util.QueryUtils;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.sqmipranwebsite.delegate.RelationWebsiteDelegate;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Class Name: RelationWebsiteDelegateImpl.<br>
 * Description:关系查询
 */
@Component
public class RelationWebsiteDelegateImpl implements RelationWebsiteDelegate {

    @Override
    public String getResources(HttpContext context) throws ServiceException {
        // QueryUtils derives the page from the incoming request, so the remote query pages the
        // same way the caller asked.
        Page page = QueryUtils.getPage(context);
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        return RestSender.get("/rest/svc/sqm_ipran/v1/relations", params);
    }
}
