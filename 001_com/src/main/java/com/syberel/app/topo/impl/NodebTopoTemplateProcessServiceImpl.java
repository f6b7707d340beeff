/*
 * Imports NodeB addresses from an uploaded template and builds a topology-and-performance table
 * for those NodeBs. At startup the bean loads a properties file into a static config map and
 * converts the export templates. After that, an import runs in this order: extendProcessImportData
 * checks the sheets and picks the "nodebTopo" one, validateAndSaveLink resolves the addresses
 * against the Nodeb inventory, and processNodebTopo loads the path elements, queries history
 * performance for their ports, and hands the headers and rows to CsvFormatTopoInfo.update. Header
 * and row building both walk the TOPO_INDICATORS list, so their columns line up.
 */
package com.syberel.app.topo.impl;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sys.util.i18n.ResourceUtil;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.platform.persist.genericdao.Criterion;
import com.huawei.sqm.platform.persist.genericdao.MyBatisDao;
import com.huawei.sqm.platform.persist.genericdao.Restrictions;
import com.huawei.sqm.uiframework.ConvertJson2Excel;
import com.huawei.sqm.uiframework.MsgToWebClientUtil;
import com.huawei.sqm.uiframework.OperLogUtils;
import com.huawei.sqm.uiframework.fileprocess.ImportData;
import com.huawei.sqm.uiframework.fileprocess.TemplateItem;
import com.huawei.sqm.uiframework.fileprocess.service.TemplateProcessServiceImpl;
import com.huawei.sqm.uiframework.fileprocess.xmlfile.template.TemplateConfigFactory;
import com.huawei.sqm.util.CommonInvUtils;
import com.syberel.app.ipran.util.HistoryPerfDataReqUtils;
import com.syberel.app.ipran.util.ThreshodUtils;
import com.syberel.app.topo.template.LinkInfo;
import com.syberel.app.topo.util.FilePathCleanUtil;
import com.syberel.app.topo.vo.CsvFormatTopoInfo;
import com.syberel.app.topo.vo.TopoNetworkElement;
import com.syberel.cbb.common.util.MapUtils;
import com.syberel.srv.ipran.mapper.NodebPressMapper;
import com.utraffic.cbb.dataquery.history.req.Request;
import com.utraffic.cbb.dataquery.history.resp.Response;
import com.utraffic.cbb.dataquery.history.resp.Row;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * NODEB 模板导入
 *
 */
@Lazy(false)
@Component("nodebTopoTemplateProcessService")
public class NodebTopoTemplateProcessServiceImpl extends TemplateProcessServiceImpl {

    /**
     * Log.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(NodebTopoTemplateProcessServiceImpl.class);

    /**
     * Shared by all instances and filled only by initConfig. Later code reads NODEB_NUM_LIMIT,
     * TOPO_INDICATORS and SPECIAL_INDICATOR from it without null checks, so the properties file
     * must define all three keys.
     */
    private static final Map<String, String> NODEB_TOPO_CONFIG = new HashMap<>(1);

    private static final String TOPO_INDICATORS = "TOPO_INDICATORS";

    private static final String NODEB_NUM_LIMIT = "NODEB_NUM_LIMIT";

    private static final String SPECIAL_INDICATOR = "SPECIAL_INDICATOR";

    private static final String IP_ADDRESS = "ipAddress";

    /**
     * Serves as the resource type for the history query, as the key of the threshold map, and
     * inside the message keys "r2084_i<indicator>".
     */
    private static final String IP_INTERFACE = "2084";

    /**
     * Read and written only through its getter and setter in this class.
     */
    private TemplateConfigFactory templateConfigFactory;

    @Autowired
    private MyBatisDao myBatisDao;

    /**
     * 初始化方法.
     */
    @PostConstruct
    public void init() {
        // 初始化配置信息
        initConfig();

        // The OSS root and app name are joined with the platform separator, but the module part
        // keeps forward slashes as written.
        String outputPath =
                DefaultEnvUtil.getOssRoot() + File.separatorChar + "apps" + File.separatorChar + DefaultEnvUtil.getAppName()
                        + "/module/sqm_app_topo/com.syberel.app.topo/config/exportTemplate";

        // The converter is called only with the path returned by checkFileInput, and it runs once
        // at bean start.
        String cleanPath = FilePathCleanUtil.checkFileInput(outputPath);
        ConvertJson2Excel.executeConverting(cleanPath);

    }

    /**
     * Reads the classpath resource into NODEB_TOPO_CONFIG; it must run before any import, because
     * every later step reads this map.
     */
    private void initConfig() {
        Properties prop = new Properties();
        try {
            final InputStream inputStream =
                    NodebTopoTemplateProcessServiceImpl.class.getResourceAsStream("/nodebPressTopoConfig.properties");
            // The inner try and finally closes the stream even when load throws.
            try {
                prop.load(inputStream);
                // 读取到内存中
                prop.forEach((key, value) -> NODEB_TOPO_CONFIG.put(Objects.toString(key, ""), Objects.toString(value, "")));
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            // An IOException is only logged and not rethrown, so startup continues and the map may
            // stay empty.
            LOGGER.error("read service-configure.properties Exception");
        }
    }

    /**
     * 链路拓扑模板导入方法.
     *
     * @param resultDataMap result
     * @param loc           locale
     * @param ctx           HttpContext
     */
    @Override
    public void extendProcessImportData(final Map<TemplateItem, List<ImportData>> resultDataMap, final Locale loc,
            final HttpContext ctx) {
        // A missing or empty result map sends a prompt to the client, logs, and aborts the import
        // with SqmException.
        if (CollectionUtils.isEmpty(resultDataMap)) {
            MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.dataIsEmptyOfTemplate", loc);
            LOGGER.error("extendProcessImportData result is empty");
            throw new SqmException("extendProcessImportData result is empty.");
        }

        List<ImportData> linkInfoList = new ArrayList<>();
        for (Map.Entry<TemplateItem, List<ImportData>> mapEntry : resultDataMap.entrySet()) {
            TemplateItem templateItem = mapEntry.getKey();
            List<ImportData> dataList = mapEntry.getValue();
            // Any empty sheet aborts the whole import; both branches throw, and only the message
            // differs. Before throwing, the client gets an empty-sheet prompt and a summary with
            // 0, 0, 0 counts.
            if (dataList.isEmpty()) {
                // 显示给前端
                MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.dataIsEmptyOfTemplate", loc,
                        templateItem.getItemMsgValue(loc));
                MsgToWebClientUtil.addMsg2WebClient(0, "templateProcess.promptInfo.summaryInfoOfTemplate", loc,
                        templateItem.getItemMsgValue(loc), 0, 0, 0);
                if (resultDataMap.size() > 1) {
                    LOGGER.error("extendProcessImportData one sheet dataList is empty");
                    throw new SqmException("resultDataMap.size() >1.");
                } else {
                    throw new SqmException("extendProcessImportData only one sheet dataList is empty, import failed.");
                }
            }

            // Only the sheet named "nodebTopo" supplies data. If several items carry that name,
            // the last one visited wins; if none does, an empty list is passed on.
            if ("nodebTopo"
                    .equals(templateItem.getItemName())) {
                linkInfoList = dataList;
            }
        }

        // Stored under "nodebList", the key getNodebIps reads.
        Map<String, List<ImportData>> resultList = new HashMap<>();
        resultList.put("nodebList", linkInfoList);

        validateAndSaveLink(resultList, loc, ctx);
    }

    /**
     * 功能描述:解析excel中的nodebIp,导入性能拓扑信息.
     *
     * @param resultList resultList
     * @param locale     locale
     * @param context    Context
     */
    private void validateAndSaveLink(final Map<String, List<ImportData>> resultList, final Locale locale,
            final HttpContext context) {

        // 获取nodeb_ip信息
        List<String> nodebIps = getNodebIps(resultList, locale);

        // An empty list means the row count was over the limit or no row had an address, so
        // nothing is processed and no table is updated.
        if (CollectionUtils.isEmpty(nodebIps)) {
            return;
        }

        // The whole address list goes into one inventory query as the "ipAddress" condition.
        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put("ipAddress", nodebIps);

        if (CollectionUtils.isEmpty(nodebIps)) {
            LOGGER.warn("import nodeb is empty ,do not need to process!");
            return;
        }

        // 通过ipAddress查找匹配的nodeb
        List<Map<String, Object>> nodebsByip =
                CommonInvUtils.getGPInv("Nodeb", "uuid,showName,ipAddress", queryParam);

        // 找到匹配的nodebuuids
        List<String> uuids = nodebsByip.stream().filter(data ->
                nodebIps.contains(Objects.toString(data.get(IP_ADDRESS), "")))
                .map(data -> Objects.toString(data.get("uuid"), "")).collect(Collectors.toList());

        // Before this point, uuids keeps only the inventory rows whose address is one of the
        // imported ones. For example, if the import holds A and B and the inventory returns a row
        // only for A, then foundNodebIp is {A}, notFoundNodebIps is {B}, and the client sees the
        // prompt with ",B".
        Set<String> foundNodebIp = nodebsByip.stream().map(elem -> Objects.toString(elem.get(IP_ADDRESS), ""))
                .collect(Collectors.toSet());

        Set<String> notFoundNodebIps = nodebIps.stream().filter(ip -> !foundNodebIp.contains(ip))
                .collect(Collectors.toSet());

        // The missing addresses are joined with a leading comma. The import still goes on for the
        // addresses that were found.
        if (!CollectionUtils.isEmpty(notFoundNodebIps)) {
            MsgToWebClientUtil.addMsg2WebClient(0,
                    "templateProcess.promptInfo.importData.validate.notFoundNodebIp", locale,
                    "," + String.join(",", notFoundNodebIps));
        }

        // Keyed by inventory uuid, so that rows can be filled later with showName and ipAddress.
        // If two rows share a uuid, the later one wins.
        Map<String, Map<String, Object>> nodebInfos = new HashMap<>(1);
        if (!CollectionUtils.isEmpty(nodebsByip)) {
            nodebsByip.forEach(elem -> nodebInfos.put(Objects.toString(elem.get("uuid"), ""), elem));
        }

        processNodebTopo(locale, context, uuids, nodebInfos);
    }

    /**
     * Returns the non-empty "address" values in sheet order, duplicates included. Rows with a
     * blank address add nothing to the result.
     */
    private List<String> getNodebIps(final Map<String, List<ImportData>> resultList, final Locale locale) {
        List<ImportData> linkInfoList = resultList.get("nodebList");
        // The count covers every row, including those without an address.
        int sumCount = CollectionUtils.isEmpty(linkInfoList) ? 0 : linkInfoList.size();
        int nodebNumLimit = Integer.parseInt(NODEB_TOPO_CONFIG.get(NODEB_NUM_LIMIT));
        // With a limit of 100, for example, a sheet of 101 rows triggers the -1 prompt with the
        // limit and returns an empty list, which makes the caller stop.
        if (sumCount > nodebNumLimit) {
            MsgToWebClientUtil.addMsg2WebClient(-1,
                    "templateProcess.promptInfo.importData.validate.nodebNumOverLimit", locale, nodebNumLimit);
            return Collections.emptyList();
        }
        List<String> nodebIps = new ArrayList<>();
        List<String> nodebNames = new ArrayList<>();
        if (!CollectionUtils.isEmpty(linkInfoList)) {
            linkInfoList.stream().forEach(data -> {
                Map<String, Object> item = data.getDataMap();
                String address = Objects.toString(item.get("address"), "");
                if (!StringUtils.isEmpty(address)) {
                    nodebIps.add(address);
                } else {
                    nodebNames.add(Objects.toString(item.get("nodebName"), ""));
                }
            });
        }
        return nodebIps;
    }

    /**
     * Builds the export data for the matched NodeB uuids. nodebInfos also supplies rows for NodeBs
     * that have no path elements.
     */
    private void processNodebTopo(final Locale locale, final HttpContext context, final List<String> uuids,
            final Map<String, Map<String, Object>> nodebInfos) {
        // 根据uuid查询拓扑信息
        NodebPressMapper mapper = myBatisDao.getMapper(NodebPressMapper.class);
        // Stays empty when no uuid matched; in that case the mapper is not called and no path rows
        // are produced.
        List<TopoNetworkElement> topoNe = new ArrayList<>(1);
        if (!CollectionUtils.isEmpty(uuids)) {
            List<Criterion> list = Collections.singletonList(Restrictions.inCriterion("topoid", uuids));
            topoNe.addAll(mapper.getTopoNe(list));
        }
        if (!CollectionUtils.isEmpty(topoNe)) {
            // Ordering by topoid, then pathId, then ordinal keeps each NodeB's paths together,
            // with their elements in sequence, in the output.
            Collections.sort(topoNe, Comparator.comparing(TopoNetworkElement::getTopoid)
                    .thenComparing(TopoNetworkElement::getPathId).thenComparing(TopoNetworkElement::getOrdinal));
        }

        List<String> ipInfUuids = new ArrayList<>(1);
        // Collects both the inbound and outbound port id of every element into one flat list for
        // the history query. A null port id is kept in the list.
        Optional.ofNullable(topoNe).ifPresent(topoNetworkElements -> ipInfUuids
                .addAll(topoNetworkElements.stream().filter(Objects::nonNull)
                        .map(elem -> new String[]{elem.getInPortId(), elem.getOutPortId()})
                        .flatMap(Arrays::stream).collect(
                                Collectors.toList())));
        // Missing or non-numeric "timeStamp" and "period" parameters fall back to 0.
        HttpServletRequest request = context.getHttpServletRequest();
        long timeStamp =
                org.apache.commons.lang3.StringUtils.isNumeric(request.getParameter("timeStamp")) ?
                        Long.parseLong(request.getParameter("timeStamp")) : 0L;
        int period =
                org.apache.commons.lang3.StringUtils.isNumeric(request.getParameter("period")) ?
                        Integer
                                .parseInt(request.getParameter("period")) : 0;

        // 从性能历史库中查询性能数据
        Map<String, Row> uuid2RowMap = queryPerfHistData(ipInfUuids, timeStamp, period);

        // Thresholds are requested for the IP_INTERFACE type with the configured indicator list.
        // The result is keyed by type, then by indicator.
        Map<String, List<String>> resAndindicators = new HashMap<>(1);
        resAndindicators.put(IP_INTERFACE, Arrays.asList(NODEB_TOPO_CONFIG.get(TOPO_INDICATORS).split(",")));

        Map<String, Map<String, Double>> lJthreshods = ThreshodUtils.getLJthreshods(resAndindicators);
        List<String> headers = new ArrayList<>(1);
        // The header columns and the row cells are built from the same indicator order, so the two
        // stay aligned.
        fillTopoHeaders(headers, locale);
        List<Object[]> dataList =
                getCsvFormatTopoData(topoNe, nodebInfos, uuid2RowMap, lJthreshods, locale);
        CsvFormatTopoInfo.update(headers, dataList);
    }

    /**
     * Queries history performance for the given port ids and returns rows keyed by resource id. An
     * empty or null response gives an empty map.
     */
    private Map<String, Row> queryPerfHistData(final List<String> ipInfUuids, final long timeStamp,
            final int periodSec) {
        // 封装性能请求参数
        Request request = new Request();
        HistoryPerfDataReqUtils.fillBaseReq(request, IP_INTERFACE, periodSec,
                Arrays.asList(NODEB_TOPO_CONFIG.get(TOPO_INDICATORS).split(",")), null);
        Map<String, List<String>> conditions = new HashMap<>(1);
        // The resource filter is the port id list. The window then runs from timeStamp - 1 to
        // timeStamp + periodSec * 60; with a period of 300 that is timeStamp + 18000. The 1L
        // forces long arithmetic.
        conditions.put("res_ins_id", ipInfUuids);
        // 设置过滤条件及查询时间区间
        HistoryPerfDataReqUtils.fillFilterReq(request, conditions, timeStamp - 1,
                timeStamp + 1L * periodSec * 6 * 10);

        Response response = HistoryPerfDataReqUtils.queryPerfHistData(request);

        // 封装性能返回结果
        Map<String, Row> uuid2RowMap = new HashMap<>(1);
        // Only the first result set is read. If a resource id repeats, its last row wins.
        if (!Objects.isNull(response) && !CollectionUtils.isEmpty(response.getResultSet())) {
            response.getResultSet().get(0).getRows().forEach(row -> uuid2RowMap.put(row.getResId(), row));
        }
        return uuid2RowMap;
    }

    /**
     * 记录用户操作日志
     *
     * @param addLinkList 需要写日志的数据
     * @param context     Http上下文
     * @param loc         local
     */
    public void writeUserLog(List<LinkInfo> addLinkList, HttpContext context, Locale loc) {
        String operName = ResourceUtil.getMessage("useroperate.log.import.link", loc);
        String srcName = ResourceUtil.getMessage("com.syberel.app.topo", loc);
        // An empty list writes one failure entry with the wrong-template message; otherwise one
        // success entry is written for each link, naming its source and destination device.
        if (CollectionUtils.isEmpty(addLinkList)) {
            String detail = ResourceUtil.getMessage("templateProcess.promptInfo.templateFileWrong", loc);
            OperLogUtils.writeLog(context, false, operName, srcName, detail);
            return;
        }
        for (LinkInfo linkInfo : addLinkList) {
            String detail = ResourceUtil
                    .getMessage(
                            "com.syberel.app.topo.importLink.detail",
                            new Object[]{linkInfo.getSrcDeviceName(), linkInfo.getDstDeviceName()},
                            loc);
            OperLogUtils.writeLog(context, true, operName, srcName, detail);
        }
    }

    private List<Object[]> getCsvFormatTopoData(final List<TopoNetworkElement> topoNeList,
            final Map<String, Map<String, Object>> nodebInfos,
            final Map<String, Row> ipInfPerfData, final Map<String, Map<String, Double>> lJthreshods,
            final Locale locale) {
        List<Object[]> dataList = new ArrayList<>(1);

        // With no thresholds for IP_INTERFACE the map is empty, so isOverThreshold is false for
        // every non-special indicator and those cells stay blank.
        Map<String, Double> thresholdMap = lJthreshods.containsKey(IP_INTERFACE) ? lJthreshods.get(IP_INTERFACE)
                : new HashMap<>(1);
        // Produces one row per path element, in the sorted order.
        if (!CollectionUtils.isEmpty(topoNeList)) {
            topoNeList.stream()
                    .forEach(topoNe -> dataList
                            .addAll(getDataList(nodebInfos, ipInfPerfData, thresholdMap, topoNe, locale)));
        }

        // 对未找到拓扑关系的nodeb进行整理
        Set<String> connnectedTopoNodebUuids = new HashSet<>(1);
        // These are the NodeB uuids that have at least one path element.
        Optional.ofNullable(topoNeList)
                .ifPresent(topoNes -> topoNes.forEach(topoNe -> connnectedTopoNodebUuids.add(topoNe.getTopoid())));

        // A NodeB with no path gets one row built from a bare element with only topoid set. Empty
        // performance and threshold maps leave its non-special indicator cells blank, and
        // calcReason returns null for its special ones.
        Optional.ofNullable(nodebInfos).ifPresent(
                nodebInfoList -> nodebInfoList.entrySet().stream()
                        .filter(nodebInfo -> !connnectedTopoNodebUuids.contains(nodebInfo.getKey())).forEach(nodeb -> {
                    TopoNetworkElement topoNe = new TopoNetworkElement();
                    topoNe.setTopoid(nodeb.getKey());
                    dataList.addAll(getDataList(nodebInfos, new HashMap<>(1), new HashMap<>(1), topoNe, locale));
                }));
        return dataList;
    }

    /**
     * Adds eight fixed columns, then one inbound column and one outbound column per indicator. For
     * example, TOPO_INDICATORS "a,b" gives 8 + 2 + 2 = 12 headers.
     */
    private void fillTopoHeaders(final List<String> headers, final Locale locale) {
        if (Objects.isNull(headers)) {
            return;
        }
        // The order of these eight fixed columns must match the first eight cells added in
        // getDataList.
        headers.add(ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.nodebName", locale));
        headers.add(ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.nodebIp", locale));
        headers.add(ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.pathId", locale));
        headers.add(ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.ordinal", locale));
        headers.add(ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.neName", locale));
        headers.add(ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.productType", locale));
        headers.add(ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.inPortName", locale));
        headers.add(ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.outPortName", locale));
        // 入向
        final String inBound = ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.inBound", locale);

        // 出向
        final String outBound = ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.outBound", locale);

        // All inbound columns come before all outbound columns, matching the order in which
        // getDataList fills the cells.
        Arrays.asList(NODEB_TOPO_CONFIG.get(TOPO_INDICATORS).split(",")).stream().filter(Objects::nonNull)
                .forEach(elem -> {
                    String inPortIndicator = inBound + ResourceUtil
                            .getMessage("sqm.app.topo.template.nodeb.topoinfo.r2084_i" + Objects.toString(elem, ""),
                                    locale);
                    headers.add(inPortIndicator);
                });

        Arrays.asList(NODEB_TOPO_CONFIG.get(TOPO_INDICATORS).split(",")).stream().filter(Objects::nonNull)
                .forEach(elem -> {
                    String outPortIndicator = outBound + ResourceUtil
                            .getMessage("sqm.app.topo.template.nodeb.topoinfo.r2084_i" + Objects.toString(elem, ""),
                                    locale);
                    headers.add(outPortIndicator);
                });
    }

    /**
     * Returns a one-element list holding a single row array; its column order follows
     * fillTopoHeaders.
     */
    private List<Object[]> getDataList(final Map<String, Map<String, Object>> nodebInfos,
            final Map<String, Row> ipInfPerfData, final Map<String, Double> thresholdMap,
            final TopoNetworkElement topoNe, final Locale locale) {

        List<Object> arr = new ArrayList<>(1);

        String nodebUuid = topoNe.getTopoid();
        // Name and IP are blank when the element's topoid is not among the matched inventory rows.
        String tmpNodebName = !MapUtils.isEmpty(nodebInfos) && nodebInfos.containsKey(nodebUuid) ?
                Objects.toString(nodebInfos.get(nodebUuid).get("showName"), "") : "";
        String tmpNodebIp = !MapUtils.isEmpty(nodebInfos) && nodebInfos.containsKey(nodebUuid) ?
                Objects.toString(nodebInfos.get(nodebUuid).get(IP_ADDRESS), "") : "";
        arr.add(tmpNodebName);
        arr.add(tmpNodebIp);
        arr.add(topoNe.getPathId());
        arr.add(topoNe.getOrdinal());
        arr.add(topoNe.getShowName());
        arr.add(topoNe.getProductType());
        arr.add(topoNe.getInPortName());
        arr.add(topoNe.getOutPortName());

        // A port that is missing from the query result gives a null row, which produces blank or
        // null cells.
        Row inPortRow = ipInfPerfData.get(topoNe.getInPortId());
        Row outPortRow = ipInfPerfData.get(topoNe.getOutPortId());

        // 填充入向端口性能
        Arrays.asList(NODEB_TOPO_CONFIG.get(TOPO_INDICATORS).split(",")).stream().filter(Objects::nonNull)
                .forEach(elem -> fillPerfIndicator(thresholdMap, locale, arr, inPortRow, elem));

        // 填充出向端口性能
        Arrays.asList(NODEB_TOPO_CONFIG.get(TOPO_INDICATORS).split(",")).stream().filter(Objects::nonNull)
                .forEach(elem -> fillPerfIndicator(thresholdMap, locale, arr, outPortRow, elem));

        List<Object[]> dataList = new ArrayList<>(1);
        dataList.add(arr.toArray());
        return dataList;
    }

    /**
     * Adds one cell for one indicator of one port. The parameter is named inPortRow but receives
     * the outbound row as well. Indicators listed in SPECIAL_INDICATOR become reason text; any
     * other indicator shows its value only when it reaches the threshold.
     */
    private void fillPerfIndicator(final Map<String, Double> thresholdMap, final Locale locale, final List<Object> arr,
            final Row inPortRow, final String elem) {
        if (Arrays.asList(NODEB_TOPO_CONFIG.get(SPECIAL_INDICATOR).split(",")).contains(elem)) {
            Double value =
                    !Objects.isNull(inPortRow) && !Objects.isNull(inPortRow.getData())
                            ? inPortRow.getData().get(elem)
                            : null;
            // 处理特殊指标的判断
            String cause = calcReason(value, elem, locale);
            arr.add(cause);
        } else {
            // A value under its threshold, a missing value, or a missing threshold all give "".
            Double value = !Objects.isNull(inPortRow) && !Objects.isNull(inPortRow.getData()) && isOverThreshold(
                    inPortRow.getData().get(elem), thresholdMap.get(elem))
                    ? inPortRow.getData().get(elem) : null;
            arr.add(Objects.isNull(value) ? "" : value);
        }
    }

    /**
     * Turns a bit-flag value into the reason texts for the set bits, joined with "|". A null value
     * gives null, and 0 gives "".
     */
    private String calcReason(final Double value, final String indicator, final Locale locale) {
        if (Objects.isNull(value)) {
            return null;
        }
        List<String> causes = new ArrayList<>(1);

        // The value is truncated to an int, so 5.7 is handled as 5.
        int intVal = value.intValue();
        // 每个置位的比特对应一条原因提示
        Arrays.asList(1, 2, 4, 8).forEach(num -> {
            String cause = ResourceUtil.getMessage("sqm.app.topo.template.nodeb.topoinfo.r2084_i" + indicator + "_tip_" + num,
                    locale);
            // For the value 5, bits 1 and 4 are set, so the result is the tip_1 text, "|", and the
            // tip_4 text. Unset bits add "" entries that the final filter drops.
            causes.add(((intVal & num) == num) ? cause : "");
        });

        return causes.stream().filter(elem -> !"".equals(elem)).collect(Collectors.joining("|"));
    }

    /**
     * The comparison is inclusive: with a threshold of 80, a value of 80 counts as over. If either
     * side is null, the result is false.
     */
    private boolean isOverThreshold(final Double value, final Double threshold) {
        if (Objects.isNull(value) || Objects.isNull(threshold)) {
            return false;
        }
        return value >= threshold;
    }

    /**
     * Returns the factory set through the setter, or null if none was set.
     */
    public TemplateConfigFactory getTemplateConfigFactory() {
        return templateConfigFactory;
    }

    public void setTemplateConfigFactory(TemplateConfigFactory templateConfigFactory) {
        this.templateConfigFactory = templateConfigFactory;
    }

}
