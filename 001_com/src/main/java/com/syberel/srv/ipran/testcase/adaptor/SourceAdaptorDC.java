/*
 * Adapts TWAMP source-test requests and responses. processPayload fills fixed test settings and
 * ports, tags every source and target device with the owner id and type, and resolves their rmuids
 * to uuids. processResponse normalizes the reply according to the operation named in the URL.
 */
package com.syberel.srv.ipran.testcase.adaptor;

import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.syberel.sqmipranservice.model.DCOperationResult;
import com.syberel.sqmipranservice.model.PayloadItem;
import com.syberel.sqmipranservice.model.TwampOperationResult;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class SourceAdaptorDC extends DCTwampAdaptor {
    public static final int OK = 200;

    public static final String DEVICE_UUID = "deviceUuid";

    @Override
    public String processPayload(PayloadItem payloadItem) {
        payloadItem.getTestExt().put("senderType", "CONTINUAL");
        payloadItem.getTestExt().put("negotiate", "false");
        payloadItem.getTestExt().put("continueTest", "false");
        payloadItem.getTestExt().put("clientSDLFlag", "false");
        payloadItem.getTestExt().put("duration", "300");
        // Ports come from the first target and first source entry, so both lists must be non-empty
        // here.
        payloadItem.getTestExt().put("targetUdpPort", payloadItem.getTargetAdds().get(0).get("reflectorPort"));
        payloadItem.getTestExt().put("srcUdpPort", payloadItem.getSrcDevices().get(0).get("srcPort"));
        List<Map<String, String>> srcDevices = payloadItem.getSrcDevices();
        for (Map<String, String> srcDev : srcDevices) {
            srcDev.put("ownerId", DCTwampAdaptor.OWNER_ID);
            srcDev.put("srcDeviceType", "NE");
            srcDev.put("productType", "NE");
            // Each lookup issues one remote call, so a source device costs two calls and a target
            // one; failed lookups store "".
            srcDev.put(DEVICE_UUID, getDeviceIdByRmUID(srcDev.get(DEVICE_UUID)));
            srcDev.put("deviceIfUuid", getDeviceIdByRmUID(srcDev.get("deviceIfUuid")));
        }
        List<Map<String, String>> targetDevs = payloadItem.getTargetAdds();
        for (Map<String, String> targetDev : targetDevs) {
            targetDev.put("ownerId", DCTwampAdaptor.OWNER_ID);
            targetDev.put("targetDeviceType", "RAWIP");
            targetDev.put(DEVICE_UUID, getDeviceIdByRmUID(targetDev.get(DEVICE_UUID)));
        }
        return JsonUtil.toJson(payloadItem);
    }

    @Override
    public String processResponse(String url, RestfulResponse response) {
        String responseStr = response.getResponseContent();
        if (url.contains("TWAMP_GET_SRC_TESTS_STATUS")) {
            // Round-trips the reply through a list of maps, so a null or empty result always comes
            // back as the serialized empty list.
            List<Map<String, Object>> tmpLst = JsonUtil.fromJson(responseStr, "{0}<{1}<{2},{3}>>",
                    new Class[]{List.class, Map.class, String.class, Object.class});
            if (CollectionUtils.isEmpty(tmpLst)) {
                return JsonUtil.toJson(Collections.EMPTY_LIST);
            } else {
                responseStr = JsonUtil.toJson(tmpLst);
            }
        } else if (url.contains("TWAMP_DELETE_SRC_TESTS")) {
            DCOperationResult dcOperationResult = new DCOperationResult();
            // Only an exact 200 marks success; any other code, including another 2xx, leaves the
            // result in its default state.
            if (OK == response.getStatus()) {
                dcOperationResult.setSuccess(true);
            }
            responseStr = JsonUtil.toJson(dcOperationResult);
        } else {
            TwampOperationResult twampOperationResult = JsonUtil.fromJson(response.getResponseContent(), TwampOperationResult.class);
            DCOperationResult dcOperationResult = new DCOperationResult();
            dcOperationResult.setSuccess(twampOperationResult.getSuccess());
            dcOperationResult.setArgs(twampOperationResult.getArgs());
            // Strips every bracket from the message, e.g. "[12, 15]" becomes "12, 15", while args
            // are copied as they are.
            dcOperationResult.setMsg(twampOperationResult.getMsg().replace("[", "").replace("]", ""));
            responseStr = JsonUtil.toJson(dcOperationResult);
        }
        return responseStr;
    }
}
