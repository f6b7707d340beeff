/*
 * Dispatches object queries to an ObjectQueryParse chosen from ObjectQueryParseFactory by the
 * request's queryObj, after that parse has checked the request. Both public entry points funnel
 * into doQuery. doQuery turns a missing parse or an AnlyServiceException into a FAIL response with
 * an empty item list and logs the start and end. It then passes every result through
 * constructResponse, so items carry exactly the requested property names. getNodeByVpnId runs the
 * query only for L3VPN; L2VPN and any other type get distinct failure messages.
 */
package com.syberel.ifit.config.service.impl;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.syberel.ifit.config.service.ObjectQueryService;
import com.syberel.ifit.config.service.parse.ObjectQueryParse;
import com.syberel.ifit.config.service.parse.ObjectQueryParseFactory;
import com.syberel.sqmipranservice.model.ItemResMap;
import com.syberel.sqmipranservice.model.ObjectQueryReq;
import com.syberel.sqmipranservice.model.ObjectQueryResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ObjectQueryServiceImpl
 */
@Component
public class ObjectQueryServiceImpl implements ObjectQueryService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ObjectQueryServiceImpl.class);
    @Autowired
    private ObjectQueryParseFactory objectQueryParseFactory;

    /**
     * query objects
     *
     * @param objectQueryRequest objectQueryRequest
     * @return ObjectQueryResp
     */
    @Override
    public ObjectQueryResp queryObjects(ObjectQueryReq objectQueryRequest) {
        // The query type is read from the request itself, so the setQueryObj call in doQuery
        // writes back the same value.
        String queryType = objectQueryRequest.getQueryObj();
        return doQuery(objectQueryRequest, queryType);
    }

    /**
     * query objects by the given parse
     *
     * @param objectQueryRequest objectQueryRequest
     * @param objectQueryParse   objectQueryParse
     * @return objectQuery
     */
    private ObjectQueryResp queryObjects(ObjectQueryReq objectQueryRequest, ObjectQueryParse objectQueryParse)
        throws AnlyServiceException {
        // Delegates straight to the parse; an AnlyServiceException it throws is handled by the
        // catch in doQuery.
        return objectQueryParse.queryObjects(objectQueryRequest);
    }

    /**
     * The items list is always non-empty-safe: doQuery's end log calls getItems().size() and
     * constructResponse iterates it, so a failure response must not leave items null.
     */
    private ObjectQueryResp tObjectQueryFailResp(String errMsg) {
        ObjectQueryResp objectQueryResp = new ObjectQueryResp();
        objectQueryResp.setStatus(ObjectQueryResp.StatusEnum.FAIL);
        objectQueryResp.setErrMsg(errMsg);
        objectQueryResp.setItems(new ArrayList<>());
        return objectQueryResp;
    }

    /**
     * get getNodeByVpnId
     *
     * @param vpnId              vpnId
     * @param objectQueryRequest objectQueryRequest
     * @param vpnType            vpnType
     * @return ObjectQueryResp
     */
    @Override
    public ObjectQueryResp getNodeByVpnId(String vpnType, String vpnId, ObjectQueryReq objectQueryRequest) {
        // Only L3VPN reaches doQuery, using the query type already set in the request.
        if ("L3VPN".equals(vpnType)) {
            return doQuery(objectQueryRequest, objectQueryRequest.getQueryObj());
        } else if ("L2VPN".equals(vpnType)) {
            return tObjectQueryFailResp("vpnType is not support!");
        } else {
            return tObjectQueryFailResp("vpnType is inValid!");
        }
    }

    private ObjectQueryResp doQuery(ObjectQueryReq objectQueryRequest, String queryType) {
        ObjectQueryResp objectQueryResp;
        LOGGER.warn("Begin to queryObjects by app = {} solution = {} queryObjects = {}",
            objectQueryRequest.getApp(), objectQueryRequest.getSolution(), objectQueryRequest.getQueryObj());
        try {
            // Written before the factory lookup so that both the lookup and the checks below see
            // queryType.
            objectQueryRequest.setQueryObj(queryType);
            ObjectQueryParse objectQueryParse = objectQueryParseFactory.getObjectQueryParse(
                objectQueryRequest.getQueryObj());
            // A null parse means the factory has no handler for this query type; it becomes a
            // failure response rather than an exception.
            if (Objects.isNull(objectQueryParse)) {
                LOGGER.error("queryObjects can't get objectQueryParse by queryObject = {}",
                    objectQueryRequest.getQueryObj());
                objectQueryResp = tObjectQueryFailResp("queryObject is inValid");
            } else {
                // Validation throws AnlyServiceException on a bad request, which skips the query
                // and goes to the catch.
                objectQueryParse.checkQueryReqValid(objectQueryRequest);
                objectQueryResp = queryObjects(objectQueryRequest, objectQueryParse);
            }
        } catch (AnlyServiceException e) {
            LOGGER.error("Fail to queryObject exception = ", e);
            objectQueryResp = tObjectQueryFailResp(e.getMessage());
        }
        // Calls getItems().size() on every path, so any parse must return a response with non-null
        // items.
        LOGGER.warn("End to queryObjects by app = {} solution = {} queryObjects = {} queryNums = {} totalNums = {}",
            objectQueryRequest.getApp(), objectQueryRequest.getSolution(), objectQueryRequest.getQueryObj(),
            objectQueryResp.getItems().size(), objectQueryResp.getTotalNum());
        // Failure responses pass through here too. Their item list is empty, so the loop does
        // nothing and the response is returned with its items replaced by a new empty list.
        return constructResponse(objectQueryResp, objectQueryRequest);
    }

    /**
     * An item whose entry count equals the number of requested names and whose keys contain all
     * of them is kept as-is. Any other item is rebuilt with exactly the requested names, and absent ones
     * are set to null. For example, requested [a,b,c] with item {a:1,d:2} gives
     * {a:1,b:null,c:null}. Requested [a,b] with item {a:1,d:2} gives {a:1,b:null}.
     */
    private ObjectQueryResp constructResponse(ObjectQueryResp objectQueryResp, ObjectQueryReq objectQueryRequest) {
        List<ItemResMap> items = new ArrayList<>();
        // getPropertyNames() is read for each item, so it is never touched when the item list is
        // empty.
        for (ItemResMap itemResMap : objectQueryResp.getItems()) {
            if (itemResMap.size() == objectQueryRequest.getPropertyNames().size()
                && itemResMap.keySet().containsAll(objectQueryRequest.getPropertyNames())) {
                items.add(itemResMap);
                continue;
            }
            ItemResMap tempResMap = new ItemResMap();
            for (String propertyName : objectQueryRequest.getPropertyNames()) {
                tempResMap.put(propertyName, itemResMap.getOrDefault(propertyName, null));
            }
            items.add(tempResMap);
        }
        // Replaces the items on the same response object that is returned, so status, errMsg and
        // totalNum from the parse are kept.
        objectQueryResp.setItems(items);
        return objectQueryResp;
    }

}
