package com.huawei.sqm.collector.snmp.qx;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.network.inventory.NetworkElement;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.cbb.common.api.RestSender;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Next-generation NEs, configured over NETCONF instead of SNMP. The communication parameters
 * of an NE come from the element manager agent (POST {@value #COMM_PARAM_URL} with
 * {"resourceID": [uuid]}, answered {"neCommParamList": [{...}]}).
 */
public final class NGNEUtils {
    /**
     * Communication parameters of NEs.
     */
    public static final String COMM_PARAM_URL = "/rest/agentintegrateservice/v1/em/resource/commuparam";

    private static final String NETCONF = "NETCONF";

    private static final Logger LOGGER = LoggerFactory.getLogger(NGNEUtils.class);

    private NGNEUtils() {
    }

    /**
     * The communication parameters of an NE.
     *
     * @param ne NE
     * @return the NE's entry, or null when the agent has none or cannot be asked
     */
    public static JsonNode getDevCommParam(NetworkElement ne) {
        if (ne == null || ne.getUuid() == null) {
            return null;
        }
        Map<String, Object> req = new HashMap<>();
        req.put("resourceID", Collections.singletonList(ne.getUuid()));
        try {
            JsonNode rsp = JsonUtil.getMapper().readTree(RestSender.postParamWithBody(COMM_PARAM_URL, req));
            JsonNode list = rsp == null ? null : rsp.get("neCommParamList");
            return list != null && list.isArray() && list.size() > 0 ? list.get(0) : null;
        } catch (ServiceException | java.io.IOException | RuntimeException e) {
            LOGGER.error("Cannot read the communication parameters of NE {}: {}", ne.getUuid(), e.getMessage());
            return null;
        }
    }

    /**
     * Whether an NE is configured over NETCONF: its communication parameters name the protocol
     * NETCONF.
     *
     * @param ne NE
     * @return true for a next-generation NE
     */
    public static boolean isNGNE(NetworkElement ne) {
        JsonNode comm = ne == null ? null : ne.getCommunicationParam();
        JsonNode protocol = comm == null ? null : comm.get("protocol");
        return protocol != null && NETCONF.equals(protocol.asText().toUpperCase(Locale.ROOT));
    }
}
