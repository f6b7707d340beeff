/*
 * Derives a trace-flow capacity from a license limit fetched over REST. Each method queries one
 * license resource and, on status 200 or 202, computes limit × units per license × flows per
 * device. It returns that count divided by 100 once the count reaches 100000, and the default of
 * 1000 below that. A null response, any other status, or a caught client or argument exception
 * also gives the default.
 */
package com.syberel.ifit.config.pool;

import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.syberel.ifit.config.pool.model.LicenseInfo;
import com.syberel.ifit.util.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public final class TraceFlowSpecUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TraceFlowSpecUtil.class);
    private static final int DEFAULT_VLL_TRACE_FLOW_CAPACITY = 1000;
    private static final int DEFAULT_5G_TRACE_FLOW_CAPACITY = 1000;
    private static final String NCE_VPNASSU_PER_50 = "/rest/plat/license/v1/resources/NCEVPNSvcAssuPer50Eq";
    private static final int NCE_VPNASSU_PER_50_UNIT = 50;
    private static final int FLOW_PER_NE = 4;

    private static final String NCE_5GASSU_PER_100 = "/rest/plat/license/v1/resources/NCE5GSvcAssuPer100BS";
    private static final int NCE_5GASSU_PER_100_UNIT = 100;
    private static final int FLOW_PER_BS = 16;

    /**
     * Equals the 1000 default times TRACE_PER_FLOW, so the result moves from 1000 to count/100 at
     * the threshold without a jump.
     */
    private static final int FLOW_THRESHOLD = 100000;
    private static final int TRACE_PER_FLOW = 100;

    private TraceFlowSpecUtil() {
    }

    /**
     * get getIfitTraceFlowSpec by License,if failed get default value
     *
     * @return int
     */
    public static int getVllVpnIfitTraceFlowSpecByLicense() {
        int commandCapacity = DEFAULT_VLL_TRACE_FLOW_CAPACITY;
        try {
            RestfulResponse restfulResponse = HttpRestClient.get(NCE_VPNASSU_PER_50);
            LOGGER.info("query license, url：{}", NCE_VPNASSU_PER_50);
            if (restfulResponse == null) {
                LOGGER.warn("response is null, url：{}", NCE_VPNASSU_PER_50);
                return commandCapacity;
            }
            // Both 200 and 202 count as success; any other status falls back to the default.
            if (restfulResponse.getStatus() == HttpStatus.OK.value()
                    || restfulResponse.getStatus() == HttpStatus.ACCEPTED.value()) {
                LOGGER.warn("query license success, resp：{}", restfulResponse.getResponseContent());
                LicenseInfo licenseInfo =
                        JsonUtils.fromJson(restfulResponse.getResponseContent(), LicenseInfo.class);
                // With a limit of 500, the count is 500×50×4 = 100000, which is not below the
                // threshold and gives 1000; a limit of 1000 gives 200000 and 2000; a limit of 499
                // gives 99800 and the default.
                int flowCount = licenseInfo.getLimit() * NCE_VPNASSU_PER_50_UNIT * FLOW_PER_NE;
                int commandCapacityFromLicense = flowCount < FLOW_THRESHOLD ? commandCapacity :
                        flowCount / TRACE_PER_FLOW;
                LOGGER.warn("get commandCapacity success：{}", commandCapacityFromLicense);
                return commandCapacityFromLicense;
            } else {
                LOGGER.warn("HttpStatus is not 200 or 202.status:{},responseContent：{}",
                        restfulResponse.getStatus(), restfulResponse.getResponseContent());
                return commandCapacity;
            }
        } catch (AnlyServiceException | IllegalArgumentException e) {
            LOGGER.warn("query license failed!");
            return commandCapacity;
        }
    }

    /**
     * getIfitTraceFlowSpec by license,if failed get default value
     *
     * @return int
     */
    public static int get5GIfitTraceFlowSpecByLicense() {
        int commandCapacity = DEFAULT_5G_TRACE_FLOW_CAPACITY;
        try {
            RestfulResponse restfulResponse = HttpRestClient.get(NCE_5GASSU_PER_100);
            LOGGER.info("query license, url：{}", NCE_5GASSU_PER_100);
            if (restfulResponse == null) {
                LOGGER.warn("response is null, url：{}", NCE_5GASSU_PER_100);
                return commandCapacity;
            }
            if (restfulResponse.getStatus() == HttpStatus.OK.value()
                    || restfulResponse.getStatus() == HttpStatus.ACCEPTED.value()) {
                LOGGER.warn("query license success, resp：{}", restfulResponse.getResponseContent());
                LicenseInfo licenseInfo =
                        JsonUtils.fromJson(restfulResponse.getResponseContent(), LicenseInfo.class);
                // With a limit of 63, the count is 63×100×16 = 100800, which gives 1008; a limit
                // of 62 gives 99200, which is below the threshold, so the default 1000 is
                // returned.
                int flowCount = licenseInfo.getLimit() * NCE_5GASSU_PER_100_UNIT * FLOW_PER_BS;
                int commandCapacityFromLicense = flowCount < FLOW_THRESHOLD ? commandCapacity :
                        flowCount / TRACE_PER_FLOW;
                LOGGER.warn("get commandCapacity success：{}", commandCapacityFromLicense);
                return commandCapacityFromLicense;
            } else {
                LOGGER.warn("HttpStatus is not 200 or 202.status:{},responseContent：{}",
                        restfulResponse.getStatus(), restfulResponse.getResponseContent());
                return commandCapacity;
            }
        } catch (AnlyServiceException | IllegalArgumentException e) {
            LOGGER.warn("query license failed!");
            return commandCapacity;
        }
    }
}
