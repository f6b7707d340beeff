/*
 * Serves inventory page queries. It checks the request, builds a filter map from the request's
 * filter JSON and the HTTP context's query parameters, and passes a parameter map to the injected
 * proxy DAO, whose JSON reply is unpacked into a Page. queryInventories runs one DAO query with
 * the caller's mapper. queryDevInfo first collects distinct device IDs from IP interface
 * inventory, then queries network elements in batches of PAGE_SIZE, summing totals and appending
 * rows into one Page. queryInterfaceInfo reads IP interface inventory directly. getDefaultMap
 * supplies the shared paging, ordering and property parameters for both DAO paths.
 */
package com.huawei.cloudsop.sqmipranwebsite.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.delegate.InventoryResourceDelegate;
import com.huawei.cloudsop.sqmipranwebsite.model.Page;
import com.huawei.cloudsop.sqmipranwebsite.model.PageInfo;
import com.huawei.cloudsop.sqmipranwebsite.model.QueryInvRequest;
import com.huawei.nce.analyzer.util.AnlyStringUtils;
import com.huawei.sqm.platform.SQMTypeReference;
import com.huawei.sqm.platform.proxy.dao.ProxyDao;
import com.huawei.sqm.platform.proxy.dao.binding.PerfInventoryResponse;
import com.huawei.sqm.util.CommonInvUtils;
import com.huawei.sqm.util.QueryUtils;
import com.syberel.app.network.utils.DeviceUtils;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class InventoryResourceDelegateImpl implements InventoryResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(InventoryResourceDelegateImpl.class);

    /**
     * Mapper name that selects the third-party device query; when it is used, a manufacturer "not
     * equal" filter is added to the filter map.
     */
    private static final String THIRDPARTY = "queryTwampDstTHIRD_PARTY";

    /**
     * Largest number of device IDs that queryDevInfo sends in one DAO query.
     */
    private static final int PAGE_SIZE = 100;

    @Autowired
    @Qualifier(value = "inventoryDataDao")
    private ProxyDao invDao;

    @Override
    public Page queryInventories(HttpContext context, QueryInvRequest queryInvRequest) throws ServiceException {
        LOGGER.warn("queryInventories params: {}", JsonUtil.toJson(queryInvRequest));
        Page page = new Page();
        // Each data source ID and property name must be one or more word characters (letters,
        // digits, underscore). An empty string, or one with a dot, space or quote, fails the
        // check, and the page is returned before any paging values are copied into it.
        for (String dsrcId : queryInvRequest.getDsrcIDList()) {
            if (!dsrcId.matches("\\w+")) {
                LOGGER.error("dsrcId not match regex !");
                return page;
            }
        }
        for (String property : queryInvRequest.getPropertyList()) {
            if (!property.matches("\\w+")) {
                LOGGER.error("property not match regex !");
                return page;
            }
        }

        // Paging values are copied before querying, so the returned page echoes the requested
        // index and size even when no rows come back.
        page.setCurPageIndex(queryInvRequest.getPageNumber());
        page.setRecNumPerPage(queryInvRequest.getSizePerPage());

        String filterMapStr = queryInvRequest.getFilterMap();
        Map<String, Object> filterMap = validateFilterMapStr(filterMapStr);
        String mapperStr = queryInvRequest.getMapper();

        // Only mapper names present in the mapper type map get this extra step; the helper
        // receives filterMap, and a false return ends the call with a page that has no rows.
        if (DeviceUtils.getMapperTypeMap().containsKey(mapperStr)) {
            if (!DeviceUtils.constructFilterProductTypes(mapperStr, filterMap)) {
                return page;
            }
        }

        // 针对第三方设备，设置manufacturer过滤条件
        if (THIRDPARTY.equals(mapperStr)) {
            // Stored as an operator-to-value map, {"!=": fixed vendor name}, under the
            // manufacturer key.
            HashMap<String, String> objectmap = new HashMap<>();
            objectmap.put("!=", "Huawei");
            filterMap.put("manufacturer", objectmap);
        }

        com.huawei.sqm.common.Page qryPage = QueryUtils.getPage(context);
        Map<String, String> qryParaMap = qryPage.getQryParaMap();
        // Runs after the third-party filter is set, so a context query parameter named
        // manufacturer replaces it; any key from the request's filter JSON is likewise overwritten
        // by a context parameter of the same name.
        porcessQryParaMap(filterMap, qryParaMap);

        Map<String, Object> params = getDefaultMap(queryInvRequest, filterMap);
        params.put("resSpecName", queryInvRequest.getResSpecName());

        // The request's mapper name is passed unchanged to the DAO as the query name.
        String respJson = invDao.query(mapperStr, params);
        processRespJson(page, respJson);
        return page;
    }

    /**
     * Fills the page from one DAO reply. A null or empty reply leaves the page as it was, and a
     * non-zero errorCode is only logged, so the page keeps no record sum or rows.
     */
    private void processRespJson(Page page, String respJson) {
        if (!StringUtils.isEmpty(respJson)) {
            PerfInventoryResponse invResp = JsonUtil.fromJson(respJson, PerfInventoryResponse.class);
            if (invResp.getErrorCode() == 0) {
                page.setRecordSum(invResp.getTotalRecords());

                // Only the values of the reply's data map are kept, in that map's iteration order;
                // its keys are dropped.
                List<Map<String, String>> curPageViewList = new ArrayList<>(10);
                Iterator<Map.Entry<String, Map<String, String>>> iterator = invResp.getData().entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, Map<String, String>> entry = iterator.next();
                    curPageViewList.add(entry.getValue());
                }
                page.setCurPageViewList(curPageViewList);

                LOGGER.info("queryInventories errorCoe: {}, errorMsg: {}, currentBatchCount: {}, totalRecords: {}",
                        invResp.getErrorCode(), invResp.getErrorMsg(), invResp.getCurrentBatchCount(),
                        invResp.getTotalRecords());
            } else {
                LOGGER.error("queryInventories error, resp: {}", respJson);
            }
        }
    }

    /**
     * Batch variant used by queryDevInfo. It adds this reply's totalRecords to the page's running
     * sum and appends its rows to the existing list instead of replacing them. For example, three
     * batches reporting 100, 100 and 37 leave a record sum of 237.
     */
    private void processRespJsonByPage(Page page, String respJson) {
        if (!StringUtils.isEmpty(respJson)) {
            PerfInventoryResponse invResp = JsonUtil.fromJson(respJson, PerfInventoryResponse.class);
            if (invResp.getErrorCode() == 0) {
                int currenttotalRecords = invResp.getTotalRecords();
                // The running sum is read back as an int before the new total is added.
                int oldInt = (int) page.getRecordSum();
                page.setRecordSum(oldInt + currenttotalRecords);

                List<Map<String, String>> curPageViewList = new ArrayList<>(10);
                Iterator<Map.Entry<String, Map<String, String>>> iterator = invResp.getData().entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, Map<String, String>> entry = iterator.next();
                    curPageViewList.add(entry.getValue());
                }
                List<Map<String, String>> curPageViewListOld = page.getCurPageViewList();
                curPageViewListOld.addAll(curPageViewList);
                page.setCurPageViewList(curPageViewListOld);

                LOGGER.info("queryInventories errorCoe: {}, errorMsg: {}, currentBatchCount: {}, totalRecords: {}",
                        invResp.getErrorCode(), invResp.getErrorMsg(), invResp.getCurrentBatchCount(),
                        invResp.getTotalRecords());
            } else {
                LOGGER.error("queryInventories error, resp: {}", respJson);
            }
        }
    }

    /**
     * Copies each query parameter into filterMap, overwriting equal keys. A key prefixed "array_"
     * has the prefix stripped and its value split on commas, so array_devType=a,b becomes devType
     * -> ["a","b"]. A null or empty parameter map changes nothing.
     */
    private void porcessQryParaMap(Map<String, Object> filterMap, Map<String, String> qryParaMap) {
        if (!MapUtils.isEmpty(qryParaMap)) {
            Iterator<Map.Entry<String, String>> iterator = qryParaMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> qryParaEntry = iterator.next();
                String key = qryParaEntry.getKey();
                String value = qryParaEntry.getValue();
                if (key.startsWith("array_")) {
                    String[] values = value.split(",");
                    key = key.replaceAll("^array_", "");
                    filterMap.put(key, values);
                } else {
                    filterMap.put(key, value);
                }
            }
        }
    }

    /**
     * Parses the filter JSON into a new map on each call; null or empty input yields an empty
     * mutable HashMap.
     */
    private Map<String, Object> validateFilterMapStr(String filterMapStr) {
        Map<String, Object> filterMap = new HashMap<>(16);
        if (!StringUtils.isEmpty(filterMapStr)) {
            SQMTypeReference<Map<String, Object>> type = new SQMTypeReference<>();
            filterMap = JsonUtil.fromJson(filterMapStr, type);
        }
        return filterMap;
    }

    @Override
    public Page queryDevInfo(HttpContext context, QueryInvRequest queryInvRequest) throws ServiceException {
        // Only the filter's serviceID is used to query IP interfaces.
        Map<String, Object> queryParam = new HashMap<>(16);
        Map<String, Object> filterMap = validateFilterMapStr(queryInvRequest.getFilterMap());
        String filterCondition = "serviceID";
        queryParam.put(filterCondition, filterMap.get(filterCondition));
        String attrs = "uuid,devID,commonuuid,serviceName,serviceID";

        List<Map<String, Object>> data = CommonInvUtils.getGPInv("IPInterface", attrs, queryParam);
        List<Object> devIds = Lists.newArrayList();

        if (!CollectionUtils.isEmpty(data)) {
            // Keeps interfaces whose serviceID equals the filter's and that have a devID, then
            // drops duplicate devIDs while keeping first-seen order. For example, devIDs A, A, B
            // yield [A, B].
            devIds = data.stream().filter(
                inf -> isEqual(filterMap, filterCondition, inf) && !Objects.isNull(inf.get("devID"))).map(
                key -> key.get("devID")).distinct().collect(Collectors.toList());

        }
        Page page = new Page();

        // When no device matches, an empty page is returned without any DAO call.
        if (devIds.isEmpty()) {
            return page;
        }
        // For example, 250 device IDs give partitions of 100, 100 and 50, each sent as its own DAO
        // query.
        List<List<Object>> partitions = Lists.partition(devIds, PAGE_SIZE);
        for (List<Object> partition : partitions) {
            // The filter JSON is parsed again for each partition so that each query gets its own
            // map, with uuid set to that partition's device IDs.
            Map<String, Object> tempMap = validateFilterMapStr(queryInvRequest.getFilterMap());
            tempMap.put("uuid", partition);
            // Every batch uses the same pageNumber and sizePerPage from the request.
            Map<String, Object> params = getDefaultMap(queryInvRequest, tempMap);
            params.put("resSpecName", "NE");
            String respJson = invDao.query("queryInventories", params);
            processRespJsonByPage(page, respJson);
        }

        LOGGER.warn(" total page size :{}", page.getRecordSum());

        return page;
    }

    /**
     * Builds the parameter map shared by both DAO query paths from the request's paging, ordering,
     * data source and property fields, with tempMap stored under filterMap; callers add
     * resSpecName afterwards.
     */
    private Map<String, Object> getDefaultMap(QueryInvRequest queryInvRequest, Map<String, Object> tempMap) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("pageNumber", queryInvRequest.getPageNumber());
        params.put("sizePerPage", queryInvRequest.getSizePerPage());
        params.put("dsrcIDList", queryInvRequest.getDsrcIDList());
        params.put("filterMap", tempMap);
        params.put("order", queryInvRequest.getOrder());
        params.put("solutionTypeID", queryInvRequest.getSolutionTypeID());
        params.put("orderByProps", queryInvRequest.getOrderByProps());
        params.put("propertyList", queryInvRequest.getPropertyList());
        return params;
    }

    /**
     * True only when both maps are non-empty, the filter holds the key, and the filter's value
     * equals the interface's value under that key by equals().
     */
    private boolean isEqual(Map<String, Object> filterMap, String filterCondition, Map<String, Object> inf) {
        boolean isAnyEmpty = MapUtils.isEmpty(filterMap) || MapUtils.isEmpty(inf) || AnlyStringUtils.isEmpty(
            filterCondition);
        boolean isFilterMapContainsKey = filterMap.containsKey(filterCondition);
        if (isAnyEmpty || !isFilterMapContainsKey) {
            return false;
        }
        return filterMap.get(filterCondition).equals(inf.get(filterCondition));
    }

    @Override
    public PageInfo queryInterfaceInfo(HttpContext context, QueryInvRequest queryInvRequest) throws ServiceException {
        Map<String, Object> queryParam = new HashMap<>(16);
        String filterMapStr = queryInvRequest.getFilterMap();
        Map<String, Object> filterMap = validateFilterMapStr(filterMapStr);
        com.huawei.sqm.common.Page qryPage = QueryUtils.getPage(context);
        Map<String, String> qryParaMap = qryPage.getQryParaMap();
        porcessQryParaMap(filterMap, qryParaMap);
        // The filter's uuid is matched against the interface's devID, and serviceName is passed
        // through as well.
        queryParam.put("devID", filterMap.get("uuid"));
        queryParam.put("serviceName", filterMap.get("serviceName"));

        String attrs = "devID,devIP,devName,dsrcResID,ifIndex,ipAddress,ipv6Address,osVersion,productType,productVersion,"
            + "showName,uuid,vrf";
        PageInfo pageinfo = new PageInfo();

        // The inventory is read twice: the size of the unpaged result gives the total, and the
        // second call with sizePerPage and pageNumber gives the rows for the current page.
        pageinfo.setTotalRecord(CommonInvUtils.getGPInv("IPInterface", attrs, queryParam).size());
        pageinfo.setCurViewList(CommonInvUtils.getGPInv("IPInterface", attrs, queryParam,
            queryInvRequest.getSizePerPage(), queryInvRequest.getPageNumber()));
        return pageinfo;
    }
}
