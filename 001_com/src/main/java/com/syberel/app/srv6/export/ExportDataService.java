/*
 * Exports performance data for a requested type through a REST service in three steps: submit an
 * export job, poll the job's status by export id, then read the finished result in row ranges.
 * postDataFile fills the request's property and indicator column lists from two static maps keyed
 * by the request type. For the INTERFACE type it first tries the 5-minute table and falls back to
 * the 15-minute table. The three public calls share only the constant URLs and these maps; the
 * export id returned by the submit step is what links them.
 */
package com.syberel.app.srv6.export;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.sqm.app.srv6.export.ReportDataResp;
import com.syberel.app.srv6.perf.util.PtnVpnUtil;
import com.syberel.sqmipranwebsite.model.GetExportStatusResp;
import com.syberel.sqmipranwebsite.model.PerfDataOlapV2Req;
import com.syberel.sqmipranwebsite.model.PostDataFileResp;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ExportDataService {

    private static final Logger LOG = LoggerFactory.getLogger(ExportDataService.class);

    /**
     * HTTP status that counts as success; any other status, or no response at all, is treated as
     * failure by every call below.
     */
    private static final int STATUS_OK = 200;

    /**
     * 请求超时时间（毫秒）
     */
    private static final int URL_TIMEOUT = 120 * 1000;

    /**
     * Request type that gets the 5-minute then 15-minute table fallback in postDataFile; it is
     * also the map key for that type's column lists.
     */
    private static final String INTERFACE = "2080";

    private static final String INTERFACE_15 = "tbl_data_res_2080_15";

    private static final String INTERFACE_5 = "tbl_data_res_2080_5";

    private static final String VUNI_15 = "tbl_data_res_5010_15";

    /**
     * Bucket lengths in milliseconds, used to round a start time down to a 5- or 15-minute
     * boundary by integer division.
     */
    private static final int FIFTEEN_MIN = 15 * 60 * 1000;

    private static final int FIVE_MIN = 5 * 60 * 1000;

    /**
     * 请求任务正常的标记
     */
    private static final String TASK_OK_FLAG = "success";

    /**
     * 请求数据路径
     */
    private static final String URL_DATA_FILE = "/rest/perfolapservice/v1/analyzer/datas/history/data/file";

    /**
     * 查询导出状态路径
     */
    private static final String URL_EXPORT_STATUS = "/rest/perfolapservice/v1/analyzer/datas/history/data/exportstatus";

    /**
     * properties
     */
    private static final Map<String, List<String>> PEROPERTIES = new HashMap<>();

    /**
     * indicator
     */
    private static final Map<String, List<String>> INDICATORS = new HashMap<>();
    static {
        // srv6隧道导出字段
        PEROPERTIES.put("TINYF_OLAP_MOBILECARRIER_SRV6_LINK_MIN5",
                Arrays.asList("name", "vpn_name", "src_node_name", "dst_node_name", "status"));
        // Each type key has one entry in PEROPERTIES and one in INDICATORS; a type with no entry
        // yields null lists on the request.
        INDICATORS.put("TINYF_OLAP_MOBILECARRIER_SRV6_LINK_MIN5",
                Arrays.asList("pkt_loss_rate_over_threshold_num", "delay_over_threshold_num", "jitter_over_threshold_num",
                        "sd_traffic_rate", "ds_traffic_rate"));
        PEROPERTIES.put("TINYF_OLAP_MOBILECARRIER_SRV6_LINK_MIN1",
                Arrays.asList("name", "vpn_name", "src_node_name", "dst_node_name", "status"));
        INDICATORS.put("TINYF_OLAP_MOBILECARRIER_SRV6_LINK_MIN1",
                Arrays.asList("pkt_loss_rate_over_threshold_num", "delay_over_threshold_num",
                        "sd_traffic_rate", "ds_traffic_rate"));
        // VUNI导出字段
        PEROPERTIES.put(INTERFACE,
                Arrays.asList("r2080_p1002", "r2080_p1016", "r2080_p1022", "r2080_p1023", "r2080_p1010"));
        INDICATORS.put(INTERFACE,
                Arrays.asList("r2080_i10005", "r2080_i10006", "r2080_i10010",
                        "r2080_i10018", "r2080_i10007", "r2080_i10008"));
        PEROPERTIES.put(VUNI_15,
                Arrays.asList(
                        "r5010_p1002", "r5010_p1017", "r5010_p1019", "r5010_p1213", "r5010_p1011", "r5010_p1012", "r5010_p1013", "r5010_p1014"
                ));
        INDICATORS.put(VUNI_15,
                Arrays.asList(
                        "r5010_i10001", "r5010_i10002", "r5010_i10003", "r5010_i10004", "r5010_i10079", "r5010_i10080",
                        "r5010_i10081", "r5010_i10082", "r5010_i10083", "r5010_i10084", "r5010_i10085", "r5010_i10086",
                        "r5010_i10087", "r5010_i10088")
        );
    }

    /**
     * 方法说明：向性能平台发送请求数据文件任务请求
     *
     * @param perfDataOlapV2Req 请求参数
     * @return {@link PostDataFileResp}
     * @throws ServiceException ServiceException
     */
    public PostDataFileResp postDataFile(PerfDataOlapV2Req perfDataOlapV2Req) throws ServiceException {
        // The request is mutated in place, so the caller's object afterwards holds the column
        // lists and any changed type, start time or end time.
        perfDataOlapV2Req.setProperties(PEROPERTIES.get(perfDataOlapV2Req.getType()));
        perfDataOlapV2Req.setIndicators(INDICATORS.get(perfDataOlapV2Req.getType()));
        if (!StringUtils.equals(INTERFACE, perfDataOlapV2Req.getType())) {
            // Only the VUNI_15 type gets an end time derived from its start time; other types keep
            // the end time the caller supplied.
            if (StringUtils.equals(VUNI_15, perfDataOlapV2Req.getType())) {
                long endTime = PtnVpnUtil.getEndTime(perfDataOlapV2Req.getStartTime());
                perfDataOlapV2Req.setEndTime(endTime);
            }
            return getPostDataFileResp(perfDataOlapV2Req);
        }

        // The maps have no entries for the 5- and 15-minute table names, so the column lists stay
        // keyed on INTERFACE even after the type is replaced below.
        perfDataOlapV2Req.setProperties(PEROPERTIES.get(INTERFACE));
        perfDataOlapV2Req.setIndicators(INDICATORS.get(INTERFACE));
        // Rounds down to a 5-minute boundary, for example 3,100,000 ms becomes 10 × 300,000 =
        // 3,000,000.
        perfDataOlapV2Req.setStartTime(perfDataOlapV2Req.getStartTime() / FIVE_MIN * FIVE_MIN);
        perfDataOlapV2Req.setType(INTERFACE_5);
        PostDataFileResp respFor5Min = getPostDataFileResp(perfDataOlapV2Req);
        // The job counts as started only when retInfo equals the success flag; a null or any other
        // value triggers the 15-minute retry.
        if (respFor5Min.getRetInfo() == null || !StringUtils.equals(TASK_OK_FLAG, respFor5Min.getRetInfo())){
            LOG.warn("Export has no 5min data. Try to export 15min");
            // Rounds the already 5-minute-aligned time down again, so 3,000,000 ms becomes 3 ×
            // 900,000 = 2,700,000. The second response is returned whatever its retInfo.
            perfDataOlapV2Req.setStartTime(perfDataOlapV2Req.getStartTime() / FIFTEEN_MIN * FIFTEEN_MIN);
            perfDataOlapV2Req.setType(INTERFACE_15);
            return getPostDataFileResp(perfDataOlapV2Req);
        }
        return respFor5Min;
    }

    /**
     * Posts the request as JSON and maps a 200 response body to PostDataFileResp. Any other
     * outcome becomes a ServiceException.
     */
    private PostDataFileResp getPostDataFileResp(PerfDataOlapV2Req perfDataOlapV2Req) throws ServiceException {
        RestfulParametes httpReq = new RestfulParametes();
        RestfulResponse webResponse = null;
        try {
            httpReq.putHttpContextHeader("Content-Type".toLowerCase(Locale.ENGLISH), "application/json;charset=UTF-8");
            httpReq.setRawData(JsonUtil.toJson(perfDataOlapV2Req));

            // The 120-second timeout is set only on this submit call; the two GET calls use the
            // adapter's default options.
            RestfulOptions httpOptions = new RestfulOptions();
            httpOptions.setRestTimeout(URL_TIMEOUT);
            LOG.info("postDataFile: request: {}", JsonUtil.toJson(httpReq));
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            webResponse = restAdapter.post(URL_DATA_FILE, httpReq, httpOptions);
            LOG.error("===================postDataFile response is \r\n{}.",
                    com.huawei.sqm.util.JsonUtil.toJsonString(webResponse));
            LOG.info("postDataFile: response content: {}", null != webResponse ? webResponse.getResponseContent() : "null");
        } catch (ServiceException e) {
            LOG.error("[ServiceException]: postDataFile failed, errMsg is {}", e.getMessage());
        }

        // 验证返回状态码，该参数为http状态码，3xx为重定向，4xx为请求错误，5xx为服务端错误
        if (null != webResponse && STATUS_OK == webResponse.getStatus()) {
            return  JsonUtil.fromJson(
                    webResponse.getResponseContent(), PostDataFileResp.class);
        } else {
            throw new ServiceException("Export failed");
        }
    }

    /**
     * 方法说明：向性能平台发送获取导出任务状态
     *
     * @param exportId 导出任务id
     * @return {@link GetExportStatusResp}
     */
    public GetExportStatusResp getExportStatus(String exportId) {
        // The export id goes to the service as a request parameter.
        RestfulParametes reqParam = new RestfulParametes();
        reqParam.put("exportId", exportId);
        RestfulResponse webResponse;
        try {
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            webResponse = restAdapter.get(URL_EXPORT_STATUS, reqParam);
            LOG.error("===================getExportStatus response is \r\n{}.",
                    com.huawei.sqm.util.JsonUtil.toJsonString(webResponse));
            LOG.info("getExportStatus: exportId {}, response content {}", exportId, null != webResponse ? webResponse.getResponseContent() : null);
        } catch (ServiceException e) {
            LOG.error("[ServiceException]:getExportStatus {} status failed, errMsg is {}", exportId, e.getMessage());
            // Status failures return null rather than throwing. The poller treats null as "not
            // ready yet" and tries again on its next run.
            return null;
        }
        if (null == webResponse || STATUS_OK != webResponse.getStatus()) {
            return null;
        }
        return  JsonUtil.fromJson(webResponse.getResponseContent(), GetExportStatusResp.class);
    }

    /**
     * 通过性能平台的方法拉取数据文件
     *
     * @param exportId   任务ID
     * @param beginIndex 开始行号
     * @param endIndex   结束行号
     * @return ReportDataResp
     */
    public ReportDataResp getDataFileData(String exportId, int beginIndex, int endIndex) {
        // Reads one row range of a finished export from the same path as the submit call, but with
        // GET.
        RestfulParametes reqParam = new RestfulParametes();
        reqParam.put("exportId", exportId);
        // 开始行号
        reqParam.put("start", Integer.toString(beginIndex));
        // 结束行号
        reqParam.put("end", Integer.toString(endIndex));
        RestfulResponse webResponse;
        try {
            LOG.info("getDataFileData expoerId {}, start {}, end {}", exportId, beginIndex, endIndex);
            RestAdapter restAdapter = new RestAdapter(RestfulBackendProxy.getRestful());
            webResponse = restAdapter.get(URL_DATA_FILE, reqParam);
            LOG.error("===================getDataFileData response is \r\n{}.",
                    com.huawei.sqm.util.JsonUtil.toJsonString(webResponse));
            LOG.info("getDataFileData: response status is {}.", null == webResponse ? "null" : webResponse.getStatus());
        } catch (ServiceException e) {
            LOG.error("[ServiceException]: getDataFileData {} failed, errMsg is {}", exportId, e.getMessage());
            // A failure returns null so that the caller can skip this range and go on with the
            // next one.
            return null;
        }
        // 验证返回状态码，该参数为http状态码，3xx为重定向，4xx为请求错误，5xx为服务端错误
        if (null == webResponse || STATUS_OK != webResponse.getStatus()) {
            return null;
        }
        return  JsonUtil.fromJson(webResponse.getResponseContent(), ReportDataResp.class);
    }
}
