/*
 * Serves paged test-result queries. getPage builds the Page from the request and bounds its page
 * size. getTestResults queries the history data DAO for one test's indicators, flattens every
 * returned row into a map, and uses pageInfo to cut the requested page out of that list in memory.
 * The Page returned as JSON carries the sliced rows and the total reported by the DAO.
 */
package com.huawei.cloudsop.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.delegate.TestResultMgrServiceDelegate;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.huawei.sqm.platform.proxy.dao.binding.Row;
import com.huawei.sqm.platform.records.IRecordsFetcher;
import com.huawei.sqm.util.QueryUtils;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 测试结果相关services
 * 
 */
@Component
public class TestResultMgrServiceDelegateImpl implements TestResultMgrServiceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(TestResultMgrServiceDelegateImpl.class);

    /**
     * 每页最大记录数
     */
    private static final int RECNUMPERPAGE_MAX = 3000;

    /**
     * 最大页数
     */
    private static final int PAGENUM_MAX = 1000;

    /**
     * 基数
     */
    private static final int BASE = 1;

    /**
     * 每个界面最大记录数
     */
    private static final int SIZE_PER_PAGE = 10;

    /**
     * Selector passed to pageInfo for the start index of the slice; TO selects the end index.
     */
    private static final String FROM = "from";

    private static final String TO = "to";

    @Autowired
    private IRecordsFetcher recordsFetcher;

    /**
     * Answers a named query with a parameter map as JSON, which getTestResults parses as
     * PerfDataResponse.
     */
    @Autowired
    @Qualifier("historyDataDao")
    private ProxyDao invDao;

    /**
     * fields is a comma-separated indicator list and must not be null, because it is split
     * directly. Returns null when getPage cannot parse the page size. Rows of every Result are
     * flattened in order.
     */
    public String getTestResults(HttpContext context, int rstIndex, long testId, String fields)
        throws ServiceException {
        Page page = getPage(context, RECNUMPERPAGE_MAX);
        if (null == page) {
            return null;
        }

        String[] fieldsArr = fields.split(",");
        List<String> fieldsList = Arrays.asList(fieldsArr);
        String startTime = page.getQryParaMap().get("beginTime");
        String endTime = page.getQryParaMap().get("endTime");

        Map<String, Object> params = new HashMap<>(16);
        params.put("indicator", fieldsList);
        params.put("test_id", testId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("resType", rstIndex);

        String respJson = invDao.query("queryTestResult", params);
        PerfDataResponse respPerfData = JsonUtil.fromJson(respJson, PerfDataResponse.class);
        List<Map<String, Object>> curPageViewList = new ArrayList<>(SIZE_PER_PAGE);
        List<Result> resultSet = respPerfData.getResultSet();
        for (Result rst : resultSet) {
            for (Row row : rst.getRows()) {
                Map<String, Object> map = new HashMap<>(0);
                Map<String, Double> data = row.getData();
                for (Map.Entry<String, Double> entry : data.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }
                // time_id is put after the data entries, so it replaces an indicator that has the
                // same name.
                map.put("time_id", rst.getTime());
                curPageViewList.add(map);
            }
        }

        // 手动分页，才能获取到size
        int expectedSize = curPageViewList.size();
        // Example: page index 2 with 1000 per page over 1500 rows gives subList(1000, 1500), which
        // is 500 rows. The result is a view backed by curPageViewList.
        List<Map<String, Object>> reducedPageViewList = curPageViewList.subList(pageInfo(page, FROM, expectedSize),
                pageInfo(page, TO, expectedSize));
        page.setCurPageViewList(reducedPageViewList);
        // The record sum is the DAO's total, not the number of rows flattened here.
        page.setRecordSum(respPerfData.getTotal());

        return JsonUtil.toJson(page);

    }

    /**
     * 获取第一条记录或者最后一条记录
     * 
     * @param page
     *            页面
     * @param type
     *            类型
     * @param pageSize
     *            页面大小
     * @return int
     */
    private int pageInfo(Page page, String type, int pageSize) {
        // FROM is (pageIndex - 1) * recNumPerPage, so page indices start at 1: page 3 of 10 gives 20. TO
        // is pageIndex * recNumPerPage, capped at pageSize. FROM is not capped, and subList throws
        // if it exceeds the TO value. Any other type gives 0.
        int pageNum = page.getCurPageIndex();
        if (FROM.equals(type)) {
            return (pageNum - BASE) * page.getRecNumPerPage();
        }

        int numPerPage = page.getRecNumPerPage();
        if (TO.equals(type)) {
            int expectedSize = pageNum * numPerPage;
            return Math.min(expectedSize, pageSize);
        }

        return 0;
    }

    /**
     * The page size is fixed before computeOffset runs, so the offset uses the final size.
     */
    private Page getPage(HttpContext context, int recNumPerPageMax) {
        Page page = QueryUtils.getPage(context);
        String recNumPerPageStr = context.getHttpServletRequest().getParameter("recNumPerPage");
        // A missing or non-digit value falls back to 1000. An all-digit value too large for int
        // still reaches parseInt and throws.
        if (StringUtils.isBlank(recNumPerPageStr) || !recNumPerPageStr.matches("\\d+")) {
            recNumPerPageStr = "1000";
        }
        try {
            int recNumPerPage = Integer.parseInt(recNumPerPageStr);
            // True when the value lies outside 1..PAGENUM_MAX. For 0, max gives 1 and min gives 0;
            // for 5000 they give 5000 and 1000. Either value is replaced with recNumPerPageMax,
            // which getTestResults passes as 3000. For 500 both sides give 500, so it is kept.
            if (Math.max(BASE, recNumPerPage) != Math.min(recNumPerPage, PAGENUM_MAX)) {
                recNumPerPage = recNumPerPageMax;
            }
            page.setRecNumPerPage(recNumPerPage);
            page.computeOffset();
            return page;
        } catch (NumberFormatException e) {
            LOGGER.error("getTestResults error, recNumPerPage");
            return null;
        }
    }

    public IRecordsFetcher getRecordsFetcher() {
        return recordsFetcher;
    }

    public void setRecordsFetcher(IRecordsFetcher recordsFetcher) {
        this.recordsFetcher = recordsFetcher;
    }

}
