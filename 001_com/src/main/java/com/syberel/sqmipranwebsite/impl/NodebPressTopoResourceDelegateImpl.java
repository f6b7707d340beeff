/*
 * Serves the NodeB press topology REST operations by passing work to NodebTopoService and to the
 * inherited template import machinery. Cross-domain topology and sync requests hand the nodebIp
 * query parameter on, and sync also writes an operation log. A topology download renders the rows
 * buffered in CsvFormatTopoInfo's static state into an .xls file under the app temp directory,
 * streams it through the raw servlet response, then deletes the file and clears the buffer. A
 * quality query maps port UUIDs to inventory IP addresses, takes the lowest-ordinal element as the
 * source, fetches a TWAMP indicator for each later element's ports, and returns the nested map as
 * JSON.
 */
package com.syberel.sqmipranwebsite.impl;

import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.Page;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.uiframework.fileprocess.FileDownloadUtils;
import com.huawei.sqm.uiframework.fileprocess.ImportResponse;
import com.huawei.sqm.uiframework.fileprocess.resource.TemplateProcessResource;
import com.huawei.sqm.uiframework.fileprocess.service.TemplateProcessService;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.QueryUtils;
import com.huawei.sqm.util.SqmFileUtils;
import com.syberel.app.topo.impl.NodebTopoService;
import com.syberel.app.topo.indicator.QualityIndicatorQueryUtil;
import com.syberel.app.topo.vo.CsvFormatTopoInfo;
import com.syberel.app.topo.vo.Indicator;
import com.syberel.app.topo.vo.PathParamVo;
import com.syberel.app.topo.vo.TopoNetworkElement;
import com.syberel.sqmipranwebsite.delegate.NodebPressTopoResourceDelegate;
import com.syberel.app.topo.vo.TopoVo;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Delegate for the nodeb press topology: topology export, sync, import and quality indicators.
 */
@Component
public class NodebPressTopoResourceDelegateImpl extends TemplateProcessResource implements
    NodebPressTopoResourceDelegate {

    private static final Logger LOGGER = LoggerFactory.getLogger(NodebPressTopoResourceDelegateImpl.class);
    private static final String RESOURCE_LICENSE_KEY = "NCEBSTrafficSupprPer100BS";
    /**
     * portIndicator accepts only these period strings; any other value, including a missing
     * parameter, makes it return null before any query.
     */
    private static final List<String> PERIOD = Arrays.asList("60", "900", "1440", "10080", "43200");
    /**
     * Request parameter names shared by export file naming and the indicator queries.
     */
    public static final String PERIOD_STRING = "period";
    public static final String TIME_STAMP = "timeStamp";

    @Autowired
    private NodebTopoService nodebTopoService;

    /**
     * The qualifier selects the NodeB topology implementation, which exportTopo installs on the
     * superclass before each import.
     */
    @Autowired
    @Qualifier("nodebTopoTemplateProcessService")
    private TemplateProcessService nodebTopoTemplateProcessService;

    @Override
    public String getCrossdominTopo(HttpContext httpContext, String nodebId) throws ServiceException {
        // nodebIp comes from the query string, not the path, and is passed on as read, so it may
        // be null when absent.
        String nodebIp = httpContext.getHttpServletRequest().getParameter("nodebIp");
        return nodebTopoService.getCrossdominTopo(nodebIp, nodebId);
    }

    @Override
    public void downloadTopo(HttpContext httpContext) throws ServiceException {
        // CsvFormatTopoInfo keeps headers and rows in static state, so this exports whatever is
        // buffered when the call runs.
        File file = this.writeData2Xls(httpContext, CsvFormatTopoInfo.getHeaders(), CsvFormatTopoInfo.getDataList());
        if (!Objects.isNull(file)) {
            this.templateFileDownLoad(httpContext, file);
        }
        // The buffer is cleared after the download attempt whether or not a file was sent, so a
        // later export does not repeat these rows.
        CsvFormatTopoInfo.clear();
    }

    /**
     * Builds an HSSF workbook with the headers in row 0 and each Object[] in row i + 1, writes it
     * to a file whose name depends on the period and timeStamp request parameters, and returns
     * that File.
     */
    private File writeData2Xls(HttpContext httpContext, List<String> headers, List<Object[]> dataList) {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook
            .createSheet(ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.exportNodebTopo",
                ResourceUtil.getRequestLocale()));

        // create a head
        HSSFRow row = sheet.createRow((short) 0);
        HSSFCellStyle cellStyle = workbook.createCellStyle();
        HSSFDataFormat format = workbook.createDataFormat();

        // use the fig '@'to format the default sheet
        cellStyle.setDataFormat(format.getFormat("@"));
        if (CollectionUtils.isNotEmpty(headers)) {
            for (int i = 0; i < headers.size(); i++) {
                HSSFCell hssfCell = row.createCell(i);
                hssfCell.setCellValue(headers.get(i));
            }
            // The text format is set only as the header row's default style; the header cells
            // themselves get no explicit style.
            row.setRowStyle(cellStyle);
        }

        if (CollectionUtils.isNotEmpty(dataList)) {
            for (int i = 0; i < dataList.size(); i++) {
                HSSFRow tmpRow = sheet.createRow(i + 1);
                for (int j = 0; j < dataList.get(i).length; j++) {
                    HSSFCell hssfCell = tmpRow.createCell(j);
                    hssfCell.setCellStyle(cellStyle);
                    // A null value becomes a single space, and rows may differ in length because j
                    // runs to each row's own array length.
                    hssfCell.setCellValue(Objects.toString(dataList.get(i)[j], " "));
                }
                tmpRow.setRowStyle(cellStyle);
            }
        }
        String home = DefaultEnvUtil.getAppTmpDir() + "/sqm_nodeb_topo/";
        // A false result is not treated as an error; the workbook is written to the path either
        // way.
        if (SqmFileUtils.createDirsWithPermissions(new File(home), "rwx------")) {
            LOGGER.warn("create the dir success!");
        }
        HttpServletRequest request = httpContext.getHttpServletRequest();
        // getTimeValue turns a missing or non-numeric parameter into "0", so such input never
        // reaches parseInt as text it cannot read.
        int period = Integer.parseInt(getTimeValue(request, PERIOD_STRING));
        String prefix = ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.exportNodebTopo",
            ResourceUtil.getRequestLocale());
        Map<String, String> period2InfoMap = this.getPeriod2LocaleMap();
        long timeStamp = Long.parseLong(getTimeValue(request, TIME_STAMP));
        // Example: period=86400 and timeStamp=12345 give prefix_<day label>_12345.xls; a period
        // with no map entry, such as 0, puts the text null in that slot.
        String exportFileName = prefix + "_" + period2InfoMap.get(Objects.toString(period, "")) + "_" + timeStamp
            + ".xls";
        String xlsFilePath = home + exportFileName;

        // 输出
        try (OutputStream os = Files.newOutputStream(Paths.get(xlsFilePath))) {
            workbook.write(os);
        } catch (IOException e) {
            LOGGER.error("write data to xls error!");
        }

        return new File(xlsFilePath);
    }

    /**
     * Keys are period lengths as strings, and each label is looked up again in the request locale
     * on every call.
     */
    private Map<String, String> getPeriod2LocaleMap() {
        Map<String, String> period2InfoMap = new HashMap<>(1);
        period2InfoMap.put("3600",
            ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.hour", ResourceUtil.getRequestLocale()));
        period2InfoMap.put("86400",
            ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.day", ResourceUtil.getRequestLocale()));
        period2InfoMap.put("604800",
            ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.week", ResourceUtil.getRequestLocale()));
        period2InfoMap.put("2592000",
            ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.month", ResourceUtil.getRequestLocale()));
        return period2InfoMap;
    }

    private String getTimeValue(HttpServletRequest request, String property) {
        // commons-lang3 isNumeric is false for null, empty, signed and decimal text, so any of
        // these yields "0".
        return StringUtils.isNumeric(request.getParameter(property)) ? request.getParameter(property) : "0";
    }

    private void templateFileDownLoad(HttpContext httpContext, File file) {
        try {
            // HttpContext exposes the request, but the response is read from its private
            // httpServletResponse field by reflection; getDeclaredField looks only at the runtime
            // class, so a class without that field ends in NoSuchFieldException, which is logged.
            Field field = httpContext.getClass().getDeclaredField("httpServletResponse");
            ReflectionUtils.makeAccessible(field);
            HttpServletResponse httpServletResponse = ((HttpServletResponse) field.get(httpContext));
            FileDownloadUtils.downloadFile(httpContext.getHttpServletRequest(), httpServletResponse, file);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException | NoSuchFieldException e) {
            LOGGER.error("down error", e);
        } finally {
            // The temporary file is deleted in finally, whether or not the download succeeded.
            if (file != null && file.delete()) {
                LOGGER.error("file delete success.");
            } else {
                LOGGER.error("file is null or file delete error.");
            }
        }
    }

    @Override
    public String synTopo(HttpContext httpContext, String nodebId) throws ServiceException {
        String nodebIp = httpContext.getHttpServletRequest().getParameter("nodebIp");
        String status = nodebTopoService.synTopo(nodebIp, nodebId);
        Locale loc = ResourceUtil.getRequestLocale();
        String sourceName = ResourceUtil.getMessage("com.syberel.bts.flow.analysis.name", loc);
        String operationName = ResourceUtil.getMessage("com.syberel.bts.flow.analysis.syncTopo", loc);
        String detailInfo = ResourceUtil.getMessage("com.syberel.bts.flow.analysis.nodeIp", loc);
        // The localized message is a format pattern, and the IP is inserted using English locale
        // formatting.
        detailInfo = String.format(Locale.ENGLISH, detailInfo, nodebIp);
        // The log records failure only when status is a substring of "fail", such as "fail" itself
        // or an empty string; every other value is logged as success.
        OperLogUtils.writeLog(httpContext, !"fail".contains(status), operationName, sourceName, detailInfo);
        return status;
    }

    @Override
    public String exportTopo(HttpContext httpContext, String uuid) throws ServiceException {
        String ret;
        boolean success = false;
        try {
            // The template service is kept in the superclass state of this shared Spring
            // component, so it must be set before importTemplateBySlice reads it.
            super.setTemplateProcessService(nodebTopoTemplateProcessService);
            ret = importTemplateBySlice(null, uuid, httpContext);
            success = true;
        } catch (SqmException e) {
            // An SqmException becomes a failed ImportResponse with statusCode -1 and the exception
            // message, so the caller gets a JSON body in both paths.
            ImportResponse importResponse = new ImportResponse();
            importResponse.setStatus("failed");
            importResponse.setStatusCode(-1);
            importResponse.setUuid(uuid);
            String msg = e.getMessage();
            importResponse.setMessage(msg);
            ret = JsonUtil.toJson(importResponse);
        }
        // The JSON result is parsed back only to read its uploadType, which decides whether the
        // import is written to the operation log.
        writeOperateLog(httpContext, success, JSONObject.parseObject(ret, ImportResponse.class).getUploadType());
        return ret;
    }

    private void writeOperateLog(HttpContext httpContext, boolean success, String uploadType) {
        // Uploads of type TYPE_DATA or TYPE_INIT are not logged; any other type, including null,
        // writes a success or failure entry.
        if (!"TYPE_DATA".equals(uploadType) && !"TYPE_INIT".equals(uploadType)) {
            Locale loc = ResourceUtil.getRequestLocale();
            String sourceName = ResourceUtil.getMessage("com.syberel.topo.import.name", loc);
            String operationName = ResourceUtil.getMessage("com.syberel.topo.import.operation", loc);
            String operateMsg =
                ResourceUtil.getMessage(success ? "com.syberel.topo.import.succeeded" : "com.syberel.topo.import.failed", loc);
            OperLogUtils.writeLog(httpContext, success, operationName, sourceName, operateMsg);
        }
    }

    @Override
    public String portIndicator(HttpContext httpContext, List<String> portUuids) throws ServiceException {
        String period = httpContext.getHttpServletRequest().getParameter(PERIOD_STRING);
        if (!PERIOD.contains(period)) {
            LOGGER.error("in repressIndicator,period is wrong ");
            return null;
        }
        String beginTime = httpContext.getHttpServletRequest().getParameter("beginTime");
        String endTime = httpContext.getHttpServletRequest().getParameter("endTime");
        Page page = QueryUtils.getPage(httpContext);
        // The beginTime parameter is stored under the key startTime in the query map.
        page.getQryParaMap().put("startTime", beginTime);
        page.getQryParaMap().put("endTime", endTime);
        Map<String, Object> param = new HashMap<>(1);
        param.putAll(page.getQryParaMap());
        // The period is multiplied by 60 before the query; for example, period 900 becomes 54000.
        param.put(PERIOD_STRING, Integer.parseInt(period) * 6 * 10);
        // quotes inside the ids are doubled so they cannot close the quoted list
        param.put("arraylist_uuids", "'" + portUuids.stream()
            .map(uuid -> String.valueOf(uuid).replace("'", "''"))
            .collect(Collectors.joining("','")) + "'");
        // For the quoted list built above, ids a and b'c give 'a','b''c', and an empty list gives
        // ''.
        LOGGER.warn("interfaceIDs {}", Objects.toString(portUuids, ""));

        return nodebTopoService.portIndicator(param);
    }

    @Override
    public String queryQualityIndicator(HttpContext httpContext, TopoVo topoInfo) throws ServiceException {
        // get ips
        if (Objects.isNull(topoInfo)) {
            // A null body, or a topology without devices, returns null rather than an empty JSON
            // object.
            LOGGER.warn("topo info is null");
            return null;
        }
        // The request TopoVo is copied into the app-layer TopoVo, keeping only the fields the
        // quality query reads.
        com.syberel.app.topo.vo.TopoVo topoVo = convert2TopoVo(topoInfo);
        if (CollectionUtils.isEmpty(topoVo.getDevs())) {
            LOGGER.warn("topo info is null");
            return null;
        }
        // Each device contributes its in-port and out-port ids; empty or null ids are dropped, so
        // a device without ports adds nothing.
        List<String> ipInfUuids = topoVo.getDevs().stream()
            .map(elem -> new String[]{elem.getInPortId(), elem.getOutPortId()})
            .flatMap(strings -> Arrays.stream(strings))
            .filter(StringUtils::isNotEmpty)
            .collect(Collectors.toList());
        LOGGER.warn("ipInfUuids are {}", ipInfUuids);
        String atrr = "uuid,ipAddress";
        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put("uuid", ipInfUuids);
        // Only uuid and ipAddress are fetched from IPInterface inventory for the collected port
        // ids.
        List<Map<String, Object>> ipInfs = CommonInvUtils.getGPInv("IPInterface", atrr, queryParam);
        // If inventory returns the same uuid twice, the first address is kept; missing values
        // become empty strings.
        Map<String, String> ipInfMap = ipInfs.stream()
            .collect(Collectors
                .toMap(k -> Objects.toString(k.get("uuid"), ""), v -> Objects.toString(v.get("ipAddress"), ""),
                    (v1, v2) -> v1));

        Map<String, Map<String, Indicator>> dev2Inf2QualityIndMap = new HashMap<>(1);
        if (!CollectionUtils.isEmpty(topoVo.getDevs())) {
            fillQualityData(ipInfMap, topoVo.getDevs(), dev2Inf2QualityIndMap, httpContext);
        } else {
            LOGGER.warn("topo ne infos is null!");
        }

        LOGGER.warn("return dev2Inf2QualityIndMap is {}", dev2Inf2QualityIndMap.toString());
        return JsonUtil.toJson(dev2Inf2QualityIndMap);
    }

    /**
     * With no input devices this returns a TopoVo whose devices are never set; otherwise each
     * device becomes a new element with ten fields copied, so later changes such as the source
     * invid overwrite leave the request objects untouched.
     */
    private com.syberel.app.topo.vo.TopoVo convert2TopoVo(TopoVo topoInfo) {
        com.syberel.app.topo.vo.TopoVo topoVo = new com.syberel.app.topo.vo.TopoVo();
        // 若查询入参或者查询结果为空的异常
        if (!Objects.isNull(topoInfo) && !CollectionUtils.isEmpty(topoInfo.getDevs())) {
            List<TopoNetworkElement> nes = new ArrayList<>(1);
            // 拼接组装前端的网络单元
            topoInfo.getDevs().forEach(ne -> {
                TopoNetworkElement topoNe = new TopoNetworkElement();
                topoNe.setInvid(ne.getInvid());
                topoNe.setTopoid(ne.getTopoid());
                topoNe.setId(ne.getId());
                topoNe.setInPortName(ne.getInPortName());
                topoNe.setInPortId(ne.getInPortId());
                topoNe.setOutPortId(ne.getOutPortId());
                topoNe.setOutPortName(ne.getOutPortName());
                topoNe.setOrdinal(ne.getOrdinal());
                topoNe.setProductType(ne.getProductType());
                topoNe.setShowName(ne.getShowName());
                nes.add(topoNe);
            });
            topoVo.setDevs(nes);
        }
        return topoVo;
    }

    private void fillQualityData(Map<String, String> ipInfMap, List<TopoNetworkElement> topoNeList,
        Map<String, Map<String, Indicator>> dev2Inf2QualityIndMap, HttpContext httpContext) {
        // The copied list is sorted in place by ordinal; the lowest-ordinal element becomes the
        // TWAMP source and every later one a destination.
        Collections.sort(topoNeList, Comparator.comparing(TopoNetworkElement::getOrdinal));
        TopoNetworkElement srcTopoNe = topoNeList.get(0);
        String twampSrcDevUuid = srcTopoNe.getInvid();
        // For an NEU200 source, the dsrcResID of the first ExternalProbe inventory record with the
        // same uuid becomes the test source; with no record, the element's own invid is kept.
        if ("NEU200".equals(srcTopoNe.getProductType())) {
            // 查外置探针
            Map<String, Object> param = new HashMap<>();
            param.put("uuid", srcTopoNe.getInvid());
            List<Map<String, Object>> probeInvs =
                CommonInvUtils.getGPInv("ExternalProbe", "uuid,dsrcResID", param, Arrays.asList("SQM"));
            twampSrcDevUuid =
                !CollectionUtils.isEmpty(probeInvs) ? Objects.toString(probeInvs.get(0).get("dsrcResID")) : twampSrcDevUuid;
            LOGGER.error("get probe id {} by uuid {}", twampSrcDevUuid, srcTopoNe.getInvid());
        }

        // 对于自环和端口自环，取探针数据
        srcTopoNe.setInvid(twampSrcDevUuid);
        // The source element's invid is overwritten with the resolved id, and fillQualityDataMap
        // reads it back from there.
        this.fillQualityDataMap(ipInfMap, topoNeList, dev2Inf2QualityIndMap, srcTopoNe, httpContext);
    }

    /**
     * For each element after the source, looks up TWAMP paths from the source device and its
     * out-port name to the IPs of the element's in and out ports, and collects the indicators
     * found.
     */
    private void fillQualityDataMap(Map<String, String> ipInfMap, List<TopoNetworkElement> topoNeList,
        Map<String, Map<String, Indicator>> dev2Inf2QualityIndMap, TopoNetworkElement srcTopoNe,
        HttpContext httpContext) {
        String twampSrcDevUuid = srcTopoNe.getInvid();
        String twampSrcIfName = srcTopoNe.getOutPortName();
        // Index 0 is the source, so a topology with a single element produces an empty result map.
        for (int i = 1; i < topoNeList.size(); i++) {
            String twampDstDevId = topoNeList.get(i).getInvid();
            // 头端口
            String inPortId = topoNeList.get(i).getInPortId();
            // 尾端口
            String outPortId = topoNeList.get(i).getOutPortId();
            // 头目的ip
            List<PathParamVo> inPortParamVos =
                nodebTopoService.getPathVosByNodeb(twampSrcDevUuid, twampDstDevId, twampSrcIfName, ipInfMap.get(inPortId),
                    false);
            // 尾目的ip
            List<PathParamVo> outPortParamVos =
                nodebTopoService.getPathVosByNodeb(twampSrcDevUuid, twampDstDevId, twampSrcIfName, ipInfMap.get(outPortId),
                    false);
            // Both ports share one map, so an element's in-port and out-port indicators end up
            // under the same device key.
            Map<String, Indicator> inf2QualityIndMap = new HashMap<>(1);
            if (!CollectionUtils.isEmpty(inPortParamVos)) {
                LOGGER.warn("twampSrcDevUuid  {} twampDstDevId  {} twampSrcIfName {} targetAddress {} in port twampTest:{}",
                    twampSrcDevUuid, twampDstDevId, twampSrcIfName, ipInfMap.get(inPortId),
                    JsonUtil.toJson(inPortParamVos));
                // Only the first path returned for each port is queried.
                this.fillQualityIndMap(topoNeList.get(i).getTopoid(), inPortId, inPortParamVos.get(0), inf2QualityIndMap,
                    httpContext);
            }
            if (!CollectionUtils.isEmpty(outPortParamVos)) {
                LOGGER.warn("twampSrcDevUuid  {} twampDstDevId  {} twampSrcIfName {} targetAddr {} out port twampTest:{}",
                    twampSrcDevUuid, twampDstDevId, twampSrcIfName, ipInfMap.get(outPortId),
                    JsonUtil.toJson(outPortParamVos));
                this.fillQualityIndMap(topoNeList.get(i).getTopoid(), outPortId, outPortParamVos.get(0), inf2QualityIndMap,
                    httpContext);
            }

            // 网元的自环数据
            if (StringUtils.isEmpty(inPortId) && StringUtils.isEmpty(outPortId)) {
                // With neither port id the entry is keyed by topoid; otherwise it is keyed by the
                // destination invid, and an element whose invid is null is dropped. A later
                // element with the same key replaces an earlier one.
                dev2Inf2QualityIndMap.put(topoNeList.get(i).getTopoid(), inf2QualityIndMap);
            } else if (!Objects.isNull(twampDstDevId)) {
                // 端口自环数据
                dev2Inf2QualityIndMap.put(twampDstDevId, inf2QualityIndMap);
            }
        }
    }

    /**
     * Reads startTime, endTime and period from the request, and all three must be numeric because
     * parseLong and parseInt throw otherwise; this reads startTime while portIndicator reads
     * beginTime.
     */
    private void fillQualityIndMap(String topoId, String inPortId, PathParamVo inPortParamVo,
        Map<String, Indicator> inf2QualityIndMap, HttpContext httpContext) {
        String beginTime = httpContext.getHttpServletRequest().getParameter("startTime");
        String endTime = httpContext.getHttpServletRequest().getParameter("endTime");
        String period = httpContext.getHttpServletRequest().getParameter(PERIOD_STRING);
        // The shared path object is marked as a TWAMP test before the query.
        inPortParamVo.setTestType(EnumTestType.TWAMP);
        // A NodeB target is keyed by topoId; any other target is keyed by its port id and skipped
        // when that id is null, and a null indicator is never stored.
        if (EnumTargetDeviceType.NODEB.equals(inPortParamVo.getTargetDevType())) {
            // 基站自环，按照网元id，进行数据补充
            Indicator indicator =
                QualityIndicatorQueryUtil.getContinualResultByTargetIP(inPortParamVo, Long.parseLong(beginTime),
                    Long.parseLong(endTime), Integer.parseInt(period));
            if (!Objects.isNull(indicator)) {
                inf2QualityIndMap.put(Objects.toString(topoId), indicator);
            }
        } else if (!Objects.isNull(inPortId)) {
            Indicator indicator =
                QualityIndicatorQueryUtil.getContinualResultByTargetIP(inPortParamVo, Long.parseLong(beginTime),
                    Long.parseLong(endTime), Integer.parseInt(period));
            if (!Objects.isNull(indicator)) {
                inf2QualityIndMap.put(inPortId, indicator);
            }
        }
    }
}
