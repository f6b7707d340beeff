package com.huawei.sqm.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.sqm.common.Page;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the page a web request asks for. Request parameters: curPageIndex (from 1),
 * recNumPerPage, sort, order, sort2, order2, qryParaMap (a JSON object of query conditions);
 * every other parameter but testType (which names the routes' test table, not a column value) is
 * also taken as a query condition.
 */
public final class QueryUtils {
    private static final Set<String> PAGE_PARAMS = new HashSet<>(Arrays.asList("curPageIndex", "recNumPerPage",
        "sort", "order", "sort2", "order2", "qryParaMap", "testType"));

    private QueryUtils() {
    }

    /**
     * The page of a request.
     *
     * @param context request
     * @return page (the first page of 10 rows when the request gives nothing)
     */
    public static Page getPage(HttpContext context) {
        Page page = new Page();
        HttpServletRequest request = context == null ? null : context.getHttpServletRequest();
        if (request == null) {
            return page;
        }
        String index = request.getParameter("curPageIndex");
        if (StringUtils.isNumeric(index) && !index.isEmpty()) {
            page.setCurPageIndex(Integer.parseInt(index));
        }
        String size = request.getParameter("recNumPerPage");
        if (StringUtils.isNumeric(size) && !size.isEmpty()) {
            page.setRecNumPerPage(Integer.parseInt(size));
        }
        page.setSort(request.getParameter("sort"));
        page.setOrder(request.getParameter("order"));
        page.setSort2(request.getParameter("sort2"));
        page.setOrder2(request.getParameter("order2"));
        String conditions = request.getParameter("qryParaMap");
        if (StringUtils.isNotBlank(conditions)) {
            Map<String, String> map = JsonUtil.fromJson(conditions, new TypeReference<Map<String, String>>() {
            });
            if (map != null) {
                page.getQryParaMap().putAll(map);
            }
        }
        Enumeration<String> names = request.getParameterNames();
        while (names != null && names.hasMoreElements()) {
            String name = names.nextElement();
            if (!PAGE_PARAMS.contains(name)) {
                page.getQryParaMap().put(name, request.getParameter(name));
            }
        }
        return page;
    }
}
