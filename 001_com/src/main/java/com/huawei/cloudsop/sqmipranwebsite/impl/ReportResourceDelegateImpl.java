/*
 * Builds an area quality report. It reads the mapper class name and area filters from the report's
 * filter JSON, assembles time, area, indicator, top-N range and sort parameters, and calls one
 * query on a mapper obtained from a history data DAO. The mapper class must exist in a fixed
 * package and implement AreaReportMapper. If it does not, or if no query matches the request, null
 * is returned.
 */
package com.huawei.cloudsop.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.delegate.ReportResourceDelegate;
import com.huawei.cloudsop.sqmipranwebsite.model.AreaQualityReport;
import com.huawei.sqm.platform.proxy.dao.HistoryDataDao;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.syberel.app.network.historydataquery.mapper.AreaReportMapper;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ReportResourceDelegateImpl implements ReportResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReportResourceDelegateImpl.class);


    @SuppressWarnings("unchecked")
    @Override
    public String createReport(HttpContext context, AreaQualityReport vo) throws ServiceException {
        String filter = vo.getFilterMap();
        Map filterMap = JsonUtil.fromJson(filter, Map.class);
        // A missing mapper key yields null before any parameters are built.
        if (null == filterMap.get("mapper")) {
            LOGGER.error("get mapper is empty !");
            return null;
        }
        String mapperName = filterMap.get("mapper").toString();
        // Only word characters and $ are allowed, so the name cannot contain dots and always
        // resolves inside the fixed package; the $ permits a nested class's binary name.
        if (!mapperName.matches("[\\w$]+")) {
            LOGGER.error("mapper not match regex !");
            return null;
        }
        String mapper = "com.syberel.app.network.historydataquery.mapper."
            + mapperName;
        // 设置查询范围
        String area1 = validateParamNotEmpty(filterMap, "area1");
        String area2 = validateParamNotEmpty(filterMap, "area2");
        String area3 = validateParamNotEmpty(filterMap, "area3");
        Map<String, Object> params = new HashMap<>(0);
        processParams(vo, area1, area2, area3, params);
        // 设置TopN范围及排序
        int recNumTopN = vo.getRecNumTopN();
        Map<String, Object> rangMap = new HashMap<>(0);
        processRangMap(recNumTopN, rangMap);
        params.put("range", rangMap);
        Map<String, Object> orderMap = new HashMap<>(0);
        Map<String, Object> columnOrderMap = new HashMap<>(0);
        processMap(vo, params, orderMap, columnOrderMap);
        AreaQualityReport.ResTypeEnum resType = vo.getResType();
        try {
            // The class is loaded without running its static initializers and is checked to
            // implement AreaReportMapper before the unchecked cast.
            Class<?> loaded = Class.forName(mapper, false, ReportResourceDelegateImpl.class.getClassLoader());
            if (!AreaReportMapper.class.isAssignableFrom(loaded)) {
                LOGGER.error("mapper is not an AreaReportMapper !");
                return null;
            }
            @SuppressWarnings("rawtypes")
            Class<? extends AreaReportMapper> cls = (Class<? extends AreaReportMapper>) loaded;
            ProxyDao dao = new HistoryDataDao();
            AreaReportMapper reportMapper = dao.getMapper(cls);
            String result = null;
            // A positive resInsId takes priority and queries chart data, with resType set to 3020
            // for TWAMP and 3030 for every other type. Otherwise only TWAMP and ICMPJITTER have
            // queries, and any other type leaves the result null.
            if (vo.getResInsId() > 0) {// 通过查指标主题行表图表查询资源指标的历史
                params.put("resType", resType == AreaQualityReport.ResTypeEnum.TWAMP ? 3020 : 3030);
                result = reportMapper.queryChartData(params);
            } else if (resType == AreaQualityReport.ResTypeEnum.TWAMP) {// TWAMP排序指标
                result = reportMapper.queryTwampData(params);
            } else if (resType == AreaQualityReport.ResTypeEnum.ICMPJITTER) {// ICMPJITTER
                result = reportMapper.queryIcmpJitterData(params);
            }
            return result;
        } catch (ClassNotFoundException e) {
            LOGGER.error("query reportData error", e);
        }
        return null;
    }

    private String validateParamNotEmpty(Map filterMap, String key) {
        if (filterMap.get(key) != null) {
            return filterMap.get(key).toString();
        }
        return "";
    }

    /**
     * Nests the sort column as order -> column -> name, giving {"order":{"column":{"name":sort}}}
     * in params.
     */
    private void processMap(AreaQualityReport vo, Map<String, Object> params,
        Map<String, Object> orderMap, Map<String, Object> columnOrderMap) {
        columnOrderMap.put("name", vo.getSort());
        orderMap.put("column", columnOrderMap);
        params.put("order", orderMap);
    }

    /**
     * The range always starts at 1 and ends at recNumTopN; a value of 10 gives start 1 and end 10.
     */
    private void processRangMap(int recNumTopN, Map<String, Object> rangMap) {
        rangMap.put("start", 1);
        rangMap.put("end", recNumTopN);
    }

    private void processParams(AreaQualityReport vo, String area1, String area2, String area3,
        Map<String, Object> params) {
        params.put("startTime", vo.getStartTime());
        params.put("endTime", vo.getEndTime());
        params.put("period", vo.getPeriod());
        params.put("area1", area1);
        params.put("area2", area2);
        params.put("area3", area3);
        params.put("indicator", vo.getIndicator());
        params.put("resInsId", vo.getResInsId());
    }

}
