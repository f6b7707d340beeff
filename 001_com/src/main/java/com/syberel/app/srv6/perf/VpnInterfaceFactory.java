/*
 * Builds interface performance rows for a VPN. doQuery first asks the mapper named by the caller
 * for interface info filtered by vpn_name. It adds interface ids from the twamp and y1731 lookups
 * of ljPerfDataMgr, then swaps the vpn_name condition for an in-list on res_ins_id. It queries
 * five-minute history and, only when that has no results, fifteen-minute history, then flattens
 * the rows and gives each a status of 0 or 1 from up to three checks. The same PerfDataWebQryParam
 * is rewritten along the way (filter, start time, period), so the order of calls decides what each
 * query sees.
 */
package com.syberel.app.srv6.perf;

import com.huawei.cloudsop.sqmipranservice.common.VpnInterfaceQueryUtil;
import com.huawei.sqm.platform.proxy.dao.HistoryDataDao;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.huawei.sqm.platform.proxy.dao.binding.Result;
import com.huawei.sqm.platform.proxy.dao.binding.Row;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.app.srv6.historydataquery.mapper.Srv6VpnInterfaceMapper;
import com.syberel.ifit.model.Condition;
import com.syberel.ifit.model.Expression;
import com.syberel.ifit.model.Filter;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询VPN业务中的接口性能信息
 */
public class VpnInterfaceFactory extends PerfFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(VpnInterfaceFactory.class);

    private static final String INTERFACE_UUID = "src_if_id";

    private static final String VPN_NAME = "vpn_name";

    /**
     * Used both as the split limit in doQuery and as the latch count for the two lookup tasks.
     */
    private static final int NEXT = 2;

    private static final int UNIVERSE_PORT = 2080;

    private static final int OPTICAL_POWER = 1060;

    private static final int QUEUE_PACKET_LOSS = 2101;

    /**
     * Status values written into each row: 0 when all checks pass, 1 on the first abnormal one.
     */
    private static final Double NORMAL = 0D;

    private static final Double UNNORMAL = 1D;

    private static final int FIFTEEN_MIN = 15 * 60 * 1000;

    private static final int FIVE_MIN = 5 * 60 * 1000;

    private static final int PERIOD_FIFTEEN_MINS = 15 * 60;

    private static final int PERIOD_FIVE_MINS = 5 * 60;

    private static final int CAPACITY = 10;

    private static final String RX_HIGH_THRESHOLD = "1017";

    private static final String RX_LOW_THRESHOLD = "1018";

    private static final String TX_HIGH_THRESHOLD = "1020";

    private static final String TX_LOW_THRESHOLD = "1021";

    /**
     * Must be set through setLjPerfDataMgr before doQuery, since getInterfaceIds calls it on the
     * worker thread.
     */
    private LjPerfDataMgr ljPerfDataMgr;

    @Override
    public String doQuery(PerfDataWebQryParam param, final String mapper) {
        ProxyDao perfDataDao = new HistoryDataDao();

        // Snapshot of the untouched filter; queryInterfaceId later cuts the param's filter down to
        // vpn_name only, and the copy parsed from this string restores the other conditions.
        String tempFilterStr = JsonUtil.toJson(param.getFilter());

        String mapperPath = "com.syberel.app.srv6.historydataquery.mapper." + mapper;
        try {
            // The mapper class is looked up by name in the mapper package; an unknown name is
            // caught below and doQuery returns an empty string.
            Class<? extends Srv6VpnInterfaceMapper> cls = SQMCastUtils.castObject(Class.forName(mapperPath));
            Srv6VpnInterfaceMapper srv6VpnInterfaceMapper = perfDataDao.getMapper(cls);

            List<String> uuids = getInterfaceIds(param, srv6VpnInterfaceMapper);
            if (CollectionUtils.isEmpty(uuids)) {
                // No ids, including the interrupted case of getInterfaceIds, ends the query with
                // an empty string.
                return "";
            }

            Filter tempFilter = JsonUtil.fromJson(tempFilterStr, Filter.class);

            Condition tempInvCondition = tempFilter.getInvFilter();
            List<Expression> tempExpressions = tempInvCondition.getCondList();
            List<Expression> tempExs = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(tempExpressions)) {
                for (Expression ep : tempExpressions) {
                    // vpn_name conditions are dropped here because the res_ins_id in-list built
                    // next replaces them.
                    if (!VPN_NAME.equals(ep.getName())) {
                        tempExs.add(ep);
                    }
                }
            }
            Expression expression = structExpression(uuids);
            if (CollectionUtils.isEmpty(tempExs)) {
                tempExs.add(expression);
                tempInvCondition.setCondList(tempExs);
                // With no other conditions left, the criteria is just the id of the new
                // expression.
                tempInvCondition.setCriteria("resinsid_filter");
            } else {
                tempExs.add(expression);
                tempInvCondition.setCondList(tempExs);

                String tempCriteriaStr = tempInvCondition.getCriteria();
                // Drops the first clause, which queryInterfaceId treated as the vpn_name one, and
                // appends the new filter; for "c1 and c2 and c3" the limit-2 split gives " c2 and
                // c3", so the criteria becomes "c2 and c3 and resinsid_filter".
                tempInvCondition.setCriteria(tempCriteriaStr.split("and", NEXT)[1].trim() + " and resinsid_filter");
            }
            param.setFilter(tempFilter);

            LOGGER.warn("param to query interfaceInfo is {}", JsonUtil.toJson(param));
            String queryResult5min = query2080Data(param, PERIOD_FIVE_MINS, srv6VpnInterfaceMapper);
            PerfDataResponse respPerfData = JsonUtil.fromJson(queryResult5min, PerfDataResponse.class);
            List<Result> results = respPerfData.getResultSet();
            param.setPeriod(PERIOD_FIVE_MINS);
            if (CollectionUtils.isNotEmpty(results)) {
                // Any five-minute result wins; the fifteen-minute query runs only when the
                // five-minute result set is empty.
                return handleData(queryResult5min, PERIOD_FIVE_MINS, param, srv6VpnInterfaceMapper);
            }

            String queryResult15min = query2080Data(param, PERIOD_FIFTEEN_MINS, srv6VpnInterfaceMapper);
            return handleData(queryResult15min, PERIOD_FIFTEEN_MINS, param, srv6VpnInterfaceMapper);
        } catch (ClassNotFoundException e) {
            LOGGER.error("query srv6 vpn interface data error", e);
        }
        return "";
    }

    private String query2080Data(PerfDataWebQryParam param, int period, Srv6VpnInterfaceMapper srv6VpnInterfaceMapper) {
        String interfaceData;
        if (period == PERIOD_FIVE_MINS) {
            // Aligns the start down to a period boundary; for example, with five minutes,
            // 1,000,000 ms becomes 900,000 ms.
            param.setStartTime(param.getStartTime() / FIVE_MIN * FIVE_MIN);
            interfaceData = srv6VpnInterfaceMapper.queryHistoryDataBy5Min(convert2Map(param));
        } else {
            param.setStartTime(param.getStartTime() / FIFTEEN_MIN * FIFTEEN_MIN);
            interfaceData = srv6VpnInterfaceMapper.queryHistoryData(convert2Map(param));
        }
        param.setPeriod(period);
        return interfaceData;
    }

    private List<String> getInterfaceIds(PerfDataWebQryParam param, Srv6VpnInterfaceMapper srv6VpnInterfaceMapper) {
        String interfaceInfos = queryInterfaceId(param, srv6VpnInterfaceMapper);
        List<String> uuids = getInterfaceUuids(interfaceInfos);

        // One worker thread runs the two tasks one after the other, so uuids is never appended to
        // by both at once; the latch counts to two and each task counts down in finally, so a
        // failing lookup still lets await return.
        CountDownLatch latch = new CountDownLatch(NEXT);
        // 创建一个单线程执行器
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(CAPACITY));

        // 提交任务给twamp
        threadPool.execute(() -> {
            try {
                // Ids from this lookup are appended without checking for ones already in the list.
                uuids.addAll(ljPerfDataMgr.getTwampInterfaceIds(param));
            } finally {
                latch.countDown();
            }
        });

        // 提交任务给y1731
        threadPool.execute(() -> {
            try {
                uuids.addAll(ljPerfDataMgr.getY1731InterfaceIds(param));

            } finally {
                latch.countDown();
            }
        });

        // 等待两个任务完成
        try {
            // On interrupt, the workers are stopped and an empty list is returned.
            latch.await();
        } catch (InterruptedException e) {
            LOGGER.error("new threadY1731 interrupted unexceptedly");
            Thread.currentThread().interrupt();
            threadPool.shutdownNow();
            return new ArrayList<>();
        }
        // Reached only after both tasks finished, so shutdown just releases the idle thread.
        threadPool.shutdown();
        return uuids;
    }

    private String queryInterfaceId(PerfDataWebQryParam param, Srv6VpnInterfaceMapper srv6VpnInterfaceMapper) {
        Filter vpnFilter = param.getFilter();
        Condition invCondition = vpnFilter.getInvFilter();
        List<Expression> expressions = invCondition.getCondList();
        List<Expression> exs = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(expressions)) {
            for (Expression ep : expressions) {
                if (VPN_NAME.equals(ep.getName())) {
                    exs.add(ep);
                }
            }
        }
        invCondition.setCondList(exs);
        String criteria = invCondition.getCriteria();
        // Keeps the text before the first "and", matching the vpn_name-only condition list set
        // above; "c1 and c2" gives "c1 ". This change stays on the param, which is why doQuery
        // works from its earlier snapshot.
        invCondition.setCriteria(criteria.split("and")[0]);
        return srv6VpnInterfaceMapper.queryInterfaceInfo(convert2Map(param));
    }

    private Expression structExpression(List<String> uuids) {
        Expression e = new Expression();
        e.setId("resinsid_filter");
        e.setName("res_ins_id");
        e.setOperator("in");
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        for (String id : uuids) {
            // Each id is quoted with inner quotes doubled and followed by " ,"; for ids a and b
            // the value ends up as ('a' ,'b' ).
            sb.append('\'').append(String.valueOf(id).replace("'", "''")).append("' ,");
        }
        // Removes the trailing comma; uuids is non-empty here because doQuery returns earlier when
        // it is empty.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(')');
        e.setValue(sb.toString());
        return e;
    }

    /**
     * Returns distinct src_if_id values in first-seen order. A result with no rows is skipped.
     */
    private List<String> getInterfaceUuids(String interfaceInfos) {
        List<String> uuidList = new ArrayList<>();
        PerfDataResponse respPerfData = JsonUtil.fromJson(interfaceInfos, PerfDataResponse.class);
        List<Result> results = respPerfData.getResultSet();
        if (CollectionUtils.isEmpty(results)) {
            LOGGER.warn("results is empty!");
            return uuidList;
        }
        for (Result result : results) {
            long currTime = result.getTime();
            List<Row> rows = result.getRows();
            if (CollectionUtils.isEmpty(rows)) {
                LOGGER.warn("rows is empty! time of result is {}", currTime);
                continue;
            }
            for (Row row : rows) {
                // A row without src_if_id adds a single null entry.
                String interfaceUuid = row.getInventory().get(INTERFACE_UUID);
                if (!uuidList.contains(interfaceUuid)) {
                    uuidList.add(interfaceUuid);
                }
            }
        }
        return uuidList;
    }

    /**
     * Flattens results into rows holding __time, period, inventory and data. Data wins on equal
     * keys. An empty result set gives ""; a result with no rows is skipped.
     */
    private String handleData(String interfaceData, int period, PerfDataWebQryParam param,
        Srv6VpnInterfaceMapper mapper) {
        LOGGER.warn("the interfaceData is {}", interfaceData);
        PerfDataResponse respPerfData = JsonUtil.fromJson(interfaceData, PerfDataResponse.class);
        List<Result> results = respPerfData.getResultSet();
        if (CollectionUtils.isEmpty(results)) {
            LOGGER.warn("results is empty!");
            return "";
        }
        // Sized by result count only as a starting capacity; one map is added per row, so the list
        // can grow past it.
        List<Map<String, Object>> retLst = new ArrayList<>(results.size());
        for (Result result : results) {
            long currTime = result.getTime();
            List<Row> rows = result.getRows();
            if (CollectionUtils.isEmpty(rows)) {
                LOGGER.warn("rows is empty! time of result is {}", currTime);
                continue;
            }
            for (Row row : rows) {
                Map<String, Object> detail = new HashMap<>();

                detail.put("__time", currTime);
                detail.put("period", period);
                detail.putAll(row.getInventory());
                detail.putAll(row.getData());
                detail.remove("10058");
                // Each status call may run two more queries and replaces the param's filter, so
                // param no longer holds the interface filter after this loop.
                detail.put("status", getStatus(row, mapper, param));
                retLst.add(detail);
            }
        }
        Map<String, Object> retMap = new HashMap<>();
        // total is copied from the response, not counted from the flattened rows.
        retMap.put("total", respPerfData.getTotal());
        retMap.put("result", retLst);

        return JsonUtil.toJson(retMap);
    }

    private Double getStatus(Row row, Srv6VpnInterfaceMapper mapper, PerfDataWebQryParam param) {
        // Checks run in order and stop at the first abnormal one, so the optical and queue queries
        // are skipped when the row's own data already fails.
        if (VpnInterfaceQueryUtil.isSpecificTypeAbnormal(row.getData(), UNIVERSE_PORT)) {
            return UNNORMAL;
        }
        Map<String, Double> opticalPowerData = getSpecificTypeData(row, mapper, OPTICAL_POWER, param);
        if (VpnInterfaceQueryUtil.isSpecificTypeAbnormal(opticalPowerData, OPTICAL_POWER)) {
            return UNNORMAL;
        }
        Map<String, Double> queuePacketLossData = getSpecificTypeData(row, mapper, QUEUE_PACKET_LOSS, param);
        if (VpnInterfaceQueryUtil.isSpecificTypeAbnormal(queuePacketLossData, QUEUE_PACKET_LOSS)) {
            return UNNORMAL;
        }
        return NORMAL;
    }

    private Map<String, Double> getSpecificTypeData(Row row, Srv6VpnInterfaceMapper mapper, int type,
        PerfDataWebQryParam param) {
        Condition invFilter = new Condition();
        invFilter.setCriteria("condition1");
        Expression expression = new Expression();
        expression.setId("condition1");

        if (type == OPTICAL_POWER) {
            expression.setName("res_ins_id");
        } else {
            expression.setName("1009");
        }

        expression.setOperator("=");
        // Both queries match on the row's inventory value under key 1004; only the column name
        // differs by type.
        expression.setValue(row.getInventory().get("1004"));

        List<Expression> condList = new ArrayList<>();
        condList.add(expression);
        invFilter.setCondList(condList);
        Filter filter = new Filter();
        filter.setInvFilter(invFilter);

        // Overwrites the shared param's filter; convert2Map below reads it from there.
        param.setFilter(filter);
        LOGGER.warn("query req is {},specific type is {}", JsonUtil.toJson(param), type);

        String queryResult;
        if (type == OPTICAL_POWER) {
            queryResult = mapper.query1060OpticalPower(convert2Map(param));
        } else {
            queryResult = mapper.query2101QueuePacketLoss(convert2Map(param));
        }

        LOGGER.warn("specific type is {}, queryResult is {}", type, queryResult);
        PerfDataResponse respPerfData = JsonUtil.fromJson(queryResult, PerfDataResponse.class);
        // No match gives an empty map; otherwise only the first row of the first result is used.
        if (respPerfData.getTotal() == 0) {
            return new HashMap<>();
        }
        if (type == OPTICAL_POWER) {
            return getOpticalData(respPerfData.getResultSet().get(0).getRows().get(0));
        } else {
            return respPerfData.getResultSet().get(0).getRows().get(0).getData();
        }
    }

    private Map<String, Double> getOpticalData(Row row) {
        Map<String, Double> data = row.getData();
        Map<String, String> invetory = row.getInventory();
        // Each threshold present in inventory is parsed from its string and added to the returned
        // data map; a non-numeric string makes parseDouble throw NumberFormatException.
        if (invetory.get(RX_HIGH_THRESHOLD) != null) {
            data.put(RX_HIGH_THRESHOLD, Double.parseDouble(invetory.get(RX_HIGH_THRESHOLD)));
        }
        if (invetory.get(RX_LOW_THRESHOLD) != null) {
            data.put(RX_LOW_THRESHOLD, Double.parseDouble(invetory.get(RX_LOW_THRESHOLD)));
        }
        if (invetory.get(TX_HIGH_THRESHOLD) != null) {
            data.put(TX_HIGH_THRESHOLD, Double.parseDouble(invetory.get(TX_HIGH_THRESHOLD)));
        }
        if (invetory.get(TX_LOW_THRESHOLD) != null) {
            data.put(TX_LOW_THRESHOLD, Double.parseDouble(invetory.get(TX_LOW_THRESHOLD)));
        }
        return data;
    }

    public void setLjPerfDataMgr(LjPerfDataMgr ljPerfDataMgr) {
        this.ljPerfDataMgr = ljPerfDataMgr;
    }
}
