package com.syberel.cbb.caculator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.common.api.RestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The paths a poor-quality NodeB's traffic takes through its VPN, as the controller's northbound
 * interface computes them. Each path is the ordered list of its devices; a device carries the
 * fields of a topology device (uuid, name, ip, in and out ports and link types).
 */
public final class PoorQosNodeBPath {
    private static final Logger LOGGER = LoggerFactory.getLogger(PoorQosNodeBPath.class);

    private static final String L3_PATH_URL = "/restconf/v1/operations/huawei-nce-l3vpn-svc:query-vpn-path";

    private static final String L2_PATH_URL = "/restconf/v1/operations/huawei-nce-l2evpn-svc:query-vpn-path";

    private static final String L2 = "L2";

    private PoorQosNodeBPath() {
    }

    /**
     * Queries the paths of the VPN between two interfaces; an empty interface id leaves that end
     * open.
     *
     * @param vpnId common uuid of the VPN
     * @param vpnType "L3" or "L2"
     * @param srcIfId common uuid of the source interface, may be ""
     * @param dstIfId common uuid of the sink interface, may be ""
     * @return paths, each the devices in order; empty when there is none
     * @throws ServiceException when the controller cannot be asked
     */
    public static List<List<JSONObject>> getPath(String vpnId, String vpnType, String srcIfId, String dstIfId)
        throws ServiceException {
        List<List<JSONObject>> paths = new ArrayList<>();
        if (StringUtils.isEmpty(vpnId) || "null".equals(vpnId)) {
            LOGGER.warn("no vpn id, no path");
            return paths;
        }
        Map<String, Object> input = new HashMap<>();
        input.put("vpn-id", vpnId);
        input.put("source-interface-id", StringUtils.defaultString(srcIfId));
        input.put("destination-interface-id", StringUtils.defaultString(dstIfId));
        Map<String, Object> body = new HashMap<>();
        body.put("input", input);
        String url = L2.equalsIgnoreCase(vpnType) ? L2_PATH_URL : L3_PATH_URL;
        String rsp = RestSender.postParamWithBody(url, body);
        if (StringUtils.isBlank(rsp)) {
            return paths;
        }
        JSONObject output = JSON.parseObject(rsp).getJSONObject("output");
        JSONArray pathArray = output == null ? null : output.getJSONArray("paths");
        if (pathArray == null) {
            return paths;
        }
        for (int i = 0; i < pathArray.size(); i++) {
            JSONArray devices = pathArray.getJSONArray(i);
            if (devices == null || devices.isEmpty()) {
                continue;
            }
            List<JSONObject> path = new ArrayList<>(devices.size());
            for (int j = 0; j < devices.size(); j++) {
                path.add(devices.getJSONObject(j));
            }
            paths.add(path);
        }
        LOGGER.info("vpn {} has {} paths from {} to {}", vpnId, paths.size(), srcIfId, dstIfId);
        return paths;
    }
}
