/*
 * Adapts reflector requests and responses: the payload's local id is resolved through the
 * inventory lookup before serialization, and create-style replies are reshaped so that the numeric
 * id list becomes the message and the original message becomes the single argument.
 */
package com.syberel.srv.ipran.testcase.adaptor;

import com.google.common.collect.Lists;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.syberel.sqmipranservice.model.DCOperationResult;
import com.syberel.sqmipranservice.model.PayloadItem;
import com.syberel.sqmipranservice.model.TwampOperationResult;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

public class ReflectorAdaptorDC extends DCTwampAdaptor {
    @Override
    public String processPayload(PayloadItem payload) {
        payload.setTargetDeviceType("NE");
        payload.setLocalId(getDeviceIdByRmUID(payload.getLocalId()));
        String payLoadStr = JsonUtil.toJson(payload);
        // This is a plain text replace on the whole JSON string, so it also changes any value that
        // contains "ifname".
        return payLoadStr.replace("ifname", "infName");
    }

    @Override
    public String processResponse(String url, RestfulResponse response) {
        String responseStr = response.getResponseContent();
        // Reflector status replies pass through untouched; every other operation is assumed to
        // return a TwampOperationResult.
        if (url.contains("TWAMP_GET_REFLECTOR_STATUS")) {
            return responseStr;
        } else {
            TwampOperationResult twampOperationResult = JsonUtil.fromJson(responseStr, TwampOperationResult.class);
            DCOperationResult dcOperationResult = new DCOperationResult();
            dcOperationResult.setSuccess(twampOperationResult.getSuccess());
            List<String> ids = twampOperationResult.getArgs();
            dcOperationResult.setMsg(getIdsStr(ids));
            dcOperationResult.setArgs(Lists.newArrayList(twampOperationResult.getMsg()));
            return JsonUtil.toJson(dcOperationResult);
        }
    }

    /**
     * Turns the ids into a bare comma list, e.g. ["3","7"] → [3,7] → "[3,7]" → "3,7". An empty or
     * null list gives "", and a non-numeric id makes parseInt throw.
     */
    private String getIdsStr(List<String> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return "";
        }
        List<Integer> idLst = ids.stream().map(Integer::parseInt).collect(Collectors.toList());
        String idsStr = JsonUtil.toJson(idLst);
        return idsStr.substring(1, idsStr.length() - 1);
    }
}
