/*
 * Validates a dashboard query and normalises its time window. For every mapper except
 * query5010HistoryData it rebuilds the filter from the ports found for the first id. It then runs
 * the history query and fills gaps so each 15-minute step in the window has an entry, sorted by
 * time. The param object is changed in place, so callers see the rewritten times and filter
 * afterwards. Each failure before the query result is parsed returns an empty string.
 */
package com.syberel.app.srv6.perf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.proxy.dao.HistoryDataDao;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.syberel.app.srv6.perf.util.PtnVpnUtil;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 质量监控后台：业务管理仪表盘
 *
 */
public class PtnVpnDashBoardFactory extends PerfFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(PtnVpnDashBoardFactory.class);

    @Override
    public String doQuery(PerfDataWebQryParam param, String mapper) throws ServiceException {

        PtnVpnUtil.checkParam(param);

        LOGGER.warn("[doQuery]  param  is {},and mapper is {}",
                JsonUtil.toJson(param), mapper);

        List<String> idList = PtnVpnUtil.getUuidFromParam(param);
        if (idList.isEmpty()) {
            LOGGER.error("[PtnVpnDashBoardFactory]  param error");
            return "";
        }

        if (!PtnVpnUtil.checkMapper(mapper)) {
            LOGGER.error("[doQuery]  param mapper error mapper is {}", mapper);
            return "";
        }

        // Both ends go through getStartTime, so the end is normalised the same way as the start
        // instead of being derived from it.
        long startTime = PtnVpnUtil.getStartTime(param.getStartTime());
        long endTime = PtnVpnUtil.getStartTime(param.getEndTime());

        // The normalised values are written back because convert2Map reads them from param when
        // the query is built.
        param.setEndTime(endTime);
        param.setStartTime(startTime);
        //5010 以外指标的过滤条件，根据指标名查找

        if (!"query5010HistoryData".equals(mapper)) {
            // Only the first id is used to look up ports, so other ids in the request do not
            // affect this filter.
            List<String> tempList = PtnVpnUtil.queryPortIDByVUNIPort(idList.get(0));
            param.setFilter(PtnVpnUtil.setInvFilter(tempList, PtnVpnUtil.getFiltermap().get(mapper)));
            LOGGER.warn("[doQuery] after modify param  is {}", JsonUtil.toJson(param));
        }
        String result = null;
        ProxyDao perfDataDao = new HistoryDataDao();
        try {
            result = perfDataDao.query(mapper, this.convert2Map(param));
        } catch (Exception e) {
            LOGGER.error("[PtnVpnDashBoardFactory] perfDataDao.query error");
            return "";
        }
        LOGGER.warn("[doQuery] query result  is {}", result);

        //处理无告警的部分，补充那部分时段的数据
        PerfDataResponse respPerfData = processResult(startTime,endTime, result);

        //sort result
        Collections.sort(respPerfData.getResultSet(), new TimeComparator());

        // Sorting happens before serialisation so that the filled-in entries sit among the
        // originals in ascending time order.
        return JsonUtil.toJson(respPerfData);
    }

    /**
     * Parses the query JSON and adds an empty Result for each step time from startTime to endTime
     * inclusive that no existing result has. Example: start 0, end 45 min, existing times {0, 30
     * min}; 15 min and 45 min are added and total rises by 2. Matching is exact, so a result whose
     * time is not startTime plus a multiple of 15 minutes never fills a slot.
     */
    private PerfDataResponse processResult(long startTime,long endTime, String result) {
        LOGGER.warn("[processResult] startTime is {},endTime is {}",startTime,endTime);

        PerfDataResponse respPerfData = JsonUtil.fromJson(result, PerfDataResponse.class);

        if (respPerfData.getTotal() == 0) {
            //查询结果为空，返回空
            return respPerfData;
        }

        // Every total other than 0 and 97 goes on to gap filling, including totals above 97.
        if (respPerfData.getTotal() == 97) {
            //时段数据全，直接返回
            return respPerfData;
        }
        //补充空数据
        Set<Long> timeList = new HashSet<Long>();
        // This is the response's own list, so appending to it adds the entries to respPerfData
        // directly.
        List<Result> resultSet = respPerfData.getResultSet();
        for (Result re : resultSet) {
            timeList.add(re.getTime());
        }

        LOGGER.info("[processResult] timeList is {} and size is {}", timeList, timeList.size());
        int count = 0;
        //按15分钟步长补充缺失时间点
        long  step = 1000 * 60 * 15L;
        for (long temp = startTime; temp <= endTime; temp += step) {
            if (timeList.contains(temp)) {
                LOGGER.info("[processResult] time  {} contains in timeList ", temp);
                continue;
            } else {
                Result re = new Result();
                re.setTime(temp);
                resultSet.add(re);
                count++;
                LOGGER.info("[processResult] count  {}  ", count);
            }
        }

        // The new total is the parsed total plus the number of added placeholders, not the final
        // list size.
        respPerfData.setTotal(count + respPerfData.getTotal());

        return respPerfData;
    }

    /**
     * respPerfData.getResultSet()  time comparator
     */
    private static class TimeComparator implements Comparator<Result>, Serializable  {

        private static final long serialVersionUID = 7594992187048972885L;

        @Override
        public int compare(Result o1, Result o2) {
            // Long.compare avoids the overflow that subtracting two long times could cause.
            return Long.compare(o1.getTime(), o2.getTime());
        }
    }
}
