/*
 * Stand-in for the element manager's multi-REST client (com.huawei.u2020.u2020ipcommon.multirest.MultiRestClient):
 * sends the request as real HTTP through com.huawei.bsp.roa.util.restclient.HttpRestful (base URL from the setting
 * sqm.rest.baseUrl) and names the server it is meant for in the header X-Server-Id. The answer is one detail with
 * the HTTP status and body; a request that gets no answer gives status -1 and no detail.
 */
package com.huawei.u2020.u2020ipcommon.multirest;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.HttpRestful;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.u2020.u2020ipcommon.multirest.model.MethodEnum;
import com.huawei.u2020.u2020ipcommon.multirest.model.Response;
import com.huawei.u2020.u2020ipcommon.multirest.model.ResponseDetail;

import java.util.Optional;

public enum MultiRestClient {
    INSTANCE;

    /** The header naming the server a request is meant for. */
    public static final String SERVER_ID_HEADER = "X-Server-Id";

    /**
     * Sends one request to one server.
     *
     * @param method the HTTP method
     * @param url the path
     * @param serverId the server (for an NE manager: the NE it manages)
     * @param body the JSON body (may be null)
     * @param isAsync whether the caller waits for no answer (the request is sent either way)
     * @return the result, never empty
     */
    public Optional<Response> syncSendSpecifiedRest(MethodEnum method, String url, String serverId, String body,
        boolean isAsync) {
        RestfulParametes parametes = new RestfulParametes();
        parametes.setRawData(body);
        parametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        if (serverId != null) {
            parametes.putHttpContextHeader(SERVER_ID_HEADER, serverId);
        }
        Response response = new Response();
        try {
            RestfulResponse answer = HttpRestful.send(method.name(), url, parametes, null);
            ResponseDetail detail = new ResponseDetail();
            detail.setServerId(serverId);
            detail.setStatus(answer.getStatus());
            detail.setResponseContent(answer.getResponseContent());
            response.setStatus(0);
            response.getDetails().add(detail);
        } catch (ServiceException e) {
            response.setStatus(-1);
            response.setMessage(e.getMessage());
        }
        return Optional.of(response);
    }
}
