/*
 * Hands out session ids for network elements, chosen either by plain sequence or from a
 * per-element range, depending on a system-config switch. isSwitchOn reads the SessionIdSwitch
 * parameter over REST. setDefaultSessionIdRange, when the switch is on, loads all elements from
 * inventory, fills missing source and sink ranges with defaults, and stores them by uuid in
 * neList. getSessionId consults the switch again and, when it is on, reads the range from neList.
 * neList must therefore be filled before a range is requested.
 */
package com.syberel.srv.network.testmgr.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.sqm.util.NumAllotter;
import com.huawei.sqm.util.SqmInvUtils;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.pubbean.para.SysCfgPara;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 处理session ID的分配
 *
 */
@Component
public class SessionIdProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(SessionIdProcessor.class);
    private static final String SESSIONID_SWITCH = "SessionIdSwitch";
    private static final String UUID = "uuid";
    /**
     * Maps an element uuid to its inventory row (uuid, productName, SrcSessionIDRange,
     * SinkSessionIDRange). It is replaced as a whole by setDefaultSessionIdRange and stays null
     * until that method runs with the switch on.
     */
    private Map<String, Map<String, Object>> neList;

    /**
     * 检查session开关的状态
     */
    public boolean isSwitchOn() throws IOException {
        RestfulParametes reqParams = new RestfulParametes();
        reqParams.put("fun", SESSIONID_SWITCH);
        reqParams.put("name", SESSIONID_SWITCH);
        RestfulResponse response = null;
        try {
            response = RestfulProxy.get("/rest/utraffic/svc-sysconfig/v1/paraconfig", reqParams);
            if (response.getStatus() != 200) {
                throw new IOException("connect to paraconfig error");
            }
        } catch (ServiceException e) {
            LOGGER.error("query sessionIDSwitch failed", e);
        }
        if (response == null) {
            return false;
        }
        String respJson = response.getResponseContent();
        LOGGER.warn("query switch status: {}", respJson);
        //取出开关状态
        ParaConfigRespTypeReference<List<SysCfgPara>> type = new ParaConfigRespTypeReference<>();
        List<SysCfgPara> params = JsonUtil.fromJson(response.getResponseContent(), type);
        return !CollectionUtils.isEmpty(params) && params.get(0).getValue().equalsIgnoreCase("true");
    }

    /**
     * 获得session的范围
     */
    public String getSessionIdGenarateRule(String uuid, String session) {
        String sessionIdRange = "";
        // Session names other than SrcSession and SinkSession, compared ignoring case, leave the
        // range empty and fall through to the product-based default.
        if ("SrcSession".equalsIgnoreCase(session)) {
            sessionIdRange = neList.get(uuid).get("SrcSessionIDRange").toString();
        }
        if ("SinkSession".equalsIgnoreCase(session)) {
            sessionIdRange = neList.get(uuid).get("SinkSessionIDRange").toString();
        }

        // Accepts one or more start-end pairs of up to 8 digits each, separated by an ASCII or
        // full-width comma, with optional whitespace. For example, "100-200, 300-400" is returned
        // as is, while "abc" falls back to the default.
        if (!StringUtils.isBlank(sessionIdRange) && sessionIdRange.matches("\\d{1,8}\\s*-\\s*\\d{1,8}(\\s*([,\uff0c])\\s*\\d{1,8}\\s*-\\s*\\d{1,8})*")) {
            return sessionIdRange;
        }
        String neType = neList.get(uuid).get("productName").toString();
        return neType.contains("ATN") ? "128-1" : "500-2147483647";
    }

    /**
     * 获得session的id
     */
    public int getSessionId(NumAllotter allotter, String uuid, String srcOrSink) {
        int sessionId = 0;
        try {
            if (!isSwitchOn()) {
                sessionId = allotter.getNextNum(uuid);
            } else {
                String sessionIdGenarateRule = getSessionIdGenarateRule(uuid, srcOrSink);
                sessionId = allotter.getNextNum(uuid, sessionIdGenarateRule);
            }
        } catch (IOException e) {
            LOGGER.error("get sessionId error", e);
        }
        return sessionId;
    }

    /**
     * 如果未开启SrcSessionIDRange或者SinkSessionIDRange属性，则根据设备类型赋不同初始值
     */
    public void setDefaultRange(Map<String, Object> tmpMap, String srcOrSinkRange) {
        // Fills in a default only when the attribute is missing or blank. Any productName
        // containing "ATN" gets "128-1"; any other gets "500-2147483647", the same defaults used
        // in getSessionIdGenarateRule.
        if (tmpMap.get(srcOrSinkRange) == null || StringUtils.isBlank(tmpMap.get(srcOrSinkRange).toString())) {
            String tmpRange =
                    tmpMap.get("productName").toString().contains("ATN") ? "128-1" : "500-2147483647";
            tmpMap.put(srcOrSinkRange, tmpRange);
        }
    }

    /**
     * 初始化设备的SrcSessionIDRange或者SinkSessionIDRange属性值
     */
    public void setDefaultSessionIdRange() throws IOException {
        if (isSwitchOn()) {
            // A null filter requests every element, not just one uuid.
            List<Map<String, Object>> ne = SqmInvUtils
                    .getGPInvForSQM("NE", "uuid,productName,SrcSessionIDRange,SinkSessionIDRange", null);
            Map<String, Map<String, Object>> tmpNeList = new HashMap<>();
            for (Map<String, Object> tmpMap : ne) {
                //当缺省或属性值为空时，给该属性赋初始值
                setDefaultRange(tmpMap, "SrcSessionIDRange");
                setDefaultRange(tmpMap, "SinkSessionIDRange");
                // Rows are keyed by uuid, so a later row with the same uuid replaces an earlier
                // one.
                tmpNeList.put(tmpMap.get(UUID).toString(), tmpMap);
            }
            setNeList(tmpNeList);
        }
    }

    public Map<String, Map<String, Object>> getNeList() {
        return neList;
    }

    public void setNeList(Map<String, Map<String, Object>> neList) {
        this.neList = neList;
    }

    /**
     * A subclass of TypeReference keeps the List<SysCfgPara> element type at runtime, so JsonUtil
     * can build typed SysCfgPara objects rather than plain maps.
     */
    static class ParaConfigRespTypeReference<T> extends TypeReference<List<SysCfgPara>> {
    }
}
