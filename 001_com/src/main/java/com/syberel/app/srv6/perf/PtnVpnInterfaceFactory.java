/*
 * Looks up the PTN_VUNIPort endpoints linked to the first id through a REST call. It rewrites the
 * query to target those endpoints over a window that starts at the normalised start time, then
 * runs queryVpnListHistoryData. When the response total is 0, it moves the window back 15 minutes
 * and retries, up to MAX_RETRIES times, and returns the last raw JSON. The mapper argument is
 * ignored, and param is changed in place. An empty string signals any failure on the way.
 */
package com.syberel.app.srv6.perf;

import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.sqm.platform.proxy.dao.HistoryDataDao;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfDataResponse;
import com.syberel.app.srv6.perf.util.PtnVpnUtil;
import com.syberel.app.srv6.vo.TblLinkResult;
import com.syberel.ifit.model.Expression;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.RestTransferUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务管理展示PTN 接口性能数据
 */
public class PtnVpnInterfaceFactory extends PerfFactory {

    /**
     * Counts retries after the first query, so at most three queries run.
     */
    private static final int MAX_RETRIES = 2;
    private static final Logger LOGGER = LoggerFactory.getLogger(PtnVpnInterfaceFactory.class);

    @Override
    public String doQuery(PerfDataWebQryParam param, String mapper) throws ServiceException {
        LOGGER.warn("[PtnVpnInterfaceFactory] doQuery begin");

        PtnVpnUtil.checkParam(param);

        List<String> idList = PtnVpnUtil.getUuidFromParam(param);
        if (idList.isEmpty()) {
            LOGGER.error("[PtnVpnInterfaceFactory] doQuery param is null error");
            return "";
        }

        // Only the first id is looked up, so any further ids in the request are ignored.
        TblLinkResult result = this.queryPWE3LinkTable(idList.get(0));
        List<String> uuidList = this.getUuidList(result);
        if (uuidList.isEmpty()) {
            LOGGER.error("[PtnVpnInterfaceFactory] uuidList is empty,return error");
            return "";
        }
        long time = param.getStartTime();
        long startTime = PtnVpnUtil.getStartTime(time);
        // Unlike the dashboard, the end is derived from the normalised start, so the window length
        // is fixed by getEndTime.
        long endTime = PtnVpnUtil.getEndTime(startTime);
        this.setPerfDataWebQryParam(startTime, endTime, uuidList, param);
        String resultStr = null;
        ProxyDao perfDataDao = new HistoryDataDao();
        try {
            resultStr = perfDataDao.query("queryVpnListHistoryData", this.convert2Map(param));
        } catch (Exception e) {
            LOGGER.error("[PtnVpnInterfaceFactory] perfDataDao.query error");
            return "";
        }
        LOGGER.warn("[PtnVpnInterfaceFactory] doQuery query result  is {}", resultStr);

        //查询结果为空时，时间前移15分钟重试，最多两次
        PerfDataResponse respPerfData = JsonUtil.fromJson(resultStr, PerfDataResponse.class);
        // Example: the window starting at T is empty, so T minus 15 min is tried; if that is still
        // empty, T minus 30 min is tried. After that the loop stops, and the third response is
        // returned even when its total is 0.
        for (int index = 0; index < MAX_RETRIES && respPerfData.getTotal() == 0; index++) {
            LOGGER.warn("[PtnVpnInterfaceFactory] query empty,startTime and endTime front 15 mins");
            // endTime is recomputed from each shifted start, so every retry keeps the same window
            // length.
            startTime = startTime - (1000 * 60 * 15L);
            endTime = PtnVpnUtil.getEndTime(startTime);
            param.setStartTime(startTime);
            param.setEndTime(endTime);
            try {
                resultStr = perfDataDao.query("queryVpnListHistoryData", this.convert2Map(param));
            } catch (Exception e) {
                LOGGER.error("[PtnVpnInterfaceFactory] perfDataDao.query error");
                return "";
            }
            respPerfData = JsonUtil.fromJson(resultStr, PerfDataResponse.class);
        }
        return resultStr;
    }

    /**
     * Sets period to 900 and swaps in the rewritten condition list. param's filter and its
     * inventory filter must already exist, because both are dereferenced here.
     */
    private void setPerfDataWebQryParam(long startTime, long endTime, List<String> uuidList, PerfDataWebQryParam param) {
        param.setStartTime(startTime);
        param.setEndTime(endTime);
        param.setPeriod(900);
        param.getFilter().getInvFilter().setCondList(this.trancslatExpression(param, uuidList));
        LOGGER.warn("[setPerfDataWebQryParam] PerfDataWebQryParam is {}", JsonUtil.toJson(param));
    }

    /**
     * When checkParamValid returns true, an empty list is returned, which clears all conditions.
     * Otherwise the first condition named SRC_UUID is overwritten in place with the res_ins_id
     * expression built from uuidList. Other conditions stay as they are. The same list object is
     * returned, unchanged if no condition is named SRC_UUID.
     */
    private List<Expression> trancslatExpression(PerfDataWebQryParam param, List<String> uuidList) {
        if (PtnVpnUtil.checkParamValid(param)) {
            return new ArrayList<Expression>();
        }

        Expression expression = PtnVpnUtil.structExpression(uuidList, "res_ins_id");

        List<Expression> expressionList = param.getFilter().getInvFilter().getCondList();
        //update Expression
        for (Expression temp : expressionList) {
            if ("SRC_UUID".equals(temp.getName())) {
                temp.setName(expression.getName());
                temp.setOperator(expression.getOperator());
                temp.setValue(expression.getValue());
                break;
            }
        }

        return expressionList;
    }

    /**
     * Collects one dst_uuid value per data entry, in the map's iteration order. An entry without
     * that key adds null to the list.
     */
    private List<String> getUuidList(TblLinkResult result) {
        List<String> uuidList = new ArrayList<String>();
        Map<String, Map<String, String>> dataMap = result.getData();
        if (dataMap == null || dataMap.isEmpty()) {
            return uuidList;
        }
        //data是一个map
        for (Map.Entry<String, Map<String, String>> entry : dataMap.entrySet()) {
            Map<String, String> temp = entry.getValue();
            uuidList.add(temp.get("dst_uuid"));
        }

        return uuidList;
    }

    /**
     * Sends a GET to the reldata URI with PWE3Service filled into the placeholder, using a
     * 30-second timeout and no body size limit. Only a 200 response is parsed. A thrown
     * ServiceException, another status or a parse error each produce a new, empty TblLinkResult.
     */
    private TblLinkResult queryPWE3LinkTable(String id) {
        final String restUri = "/rest/perfinvolapanlyservice/v1/reldata/resspec/%s";
        List<String> srcIDList = Arrays.asList(id);
        List<String> dstIDList = Arrays.asList("dst_uuid");
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("srcIDList", JsonUtil.toJson(srcIDList));
        restfulParametes.put("dstResType", "PTN_VUNIPort");
        restfulParametes.put("dstIDList", JsonUtil.toJson(dstIDList));

        RestfulOptions restfulOptions = new RestfulOptions();
        restfulOptions.setRestTimeout(30 * 1000);
        restfulOptions.setBodySize(Integer.MAX_VALUE);

        RestfulResponse rsp = null;

        try {
            rsp = new RestAdapter(RestfulBackendProxy.getRestful())
                    .get(String.format(Locale.ROOT, restUri, "PWE3Service"), restfulParametes, restfulOptions);
        } catch (ServiceException e) {
            LOGGER.error("[PtnVpnInterfaceFactory] queryPWE3LinkTable ServiceException ", e);
            return new TblLinkResult();
        }


        // A null response is handled the same way as a non-200 status.
        if (rsp != null && rsp.getStatus() == 200) {
            String responseJson = rsp.getResponseContent();
            LOGGER.warn("[PtnVpnInterfaceFactory] responseJson is:{}", responseJson);
            TblLinkResult result = null;
            try {
                result = (TblLinkResult) RestTransferUtil.transferResponse(responseJson, TblLinkResult.class);
            } catch (ServiceException e) {
                LOGGER.error("[PtnVpnInterfaceFactory] transferResponse ERROR");
                return new TblLinkResult();
            }
            return result;
        }
        LOGGER.error("[PtnVpnInterfaceFactory] queryPWE3LinkTable ERROR");
        return new TblLinkResult();
    }
}
