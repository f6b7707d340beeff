/*
 * Posts an inventory query request as JSON to the URL carried in the request body and turns the
 * reply into a PerfInvQueryResponse. A null reply or a status other than 200 or 202 raises a
 * ServiceException that is caught and logged here, so the caller gets the empty response object
 * created at the start. If parsing the reply yields null, that null is returned.
 */
package com.huawei.sqm.app.network.template.targetdev.process;

import com.huawei.bsp.biz.rest.RestAdapter;
import com.huawei.bsp.biz.rest.RestfulBackendProxy;
import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryReqBody;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryResponse;
import com.utraffic.cbb.common.util.JsonUtil;

/**
 * queryInventory工具类
 */
public final class QueryInvUtil {

    private QueryInvUtil() {
    }

    private static final Logger LOGGER = OssLogFactory.getLogger(QueryInvUtil.class);

    private static final int HTTP_200 = 200;
    private static final int HTTP_202 = 202;

    /**
     * getQueryV2Response
     *
     * @param body PerfInvQueryReqBody
     * @return PerfInvQueryResponse
     */
    public static PerfInvQueryResponse getQueryV2Response(PerfInvQueryReqBody body) {
        // Default result, returned unchanged when the post fails or the status is rejected.
        PerfInvQueryResponse perfInvQueryResponse = new PerfInvQueryResponse();
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.putHttpContextHeader("Content-Type", "application/json");
            restfulParametes.setRawData(JsonUtil.toJson(body.getRequest()));
            RestfulOptions options = new RestfulOptions();
            options.setRestTimeout(1800000);
            options.setBodySize(Integer.MAX_VALUE);

            RestfulResponse response = new RestAdapter(RestfulBackendProxy.getRestful())
                    .post(body.getUrl(), restfulParametes, options);
            if (null == response) {
                throw new ServiceException("response is null.");
            }
            // Both 200 and 202 count as success; any other status goes to the catch block.
            if (HTTP_200 != response.getStatus() && HTTP_202 != response.getStatus()) {
                throw new ServiceException("response not 200 or 202");
            }
            perfInvQueryResponse =
                    JsonUtil.fromJson(response.getResponseContent(), PerfInvQueryResponse.class);
            // Nothing replaces the null here, so the caller receives null in this case, unlike the
            // failure paths, which return an empty object.
            if (perfInvQueryResponse == null) {
                LOGGER.error("perfInvQueryResponse is null");
            }
        } catch (ServiceException e) {
            LOGGER.error(e.getMessage());
        }
        return perfInvQueryResponse;
    }

}
