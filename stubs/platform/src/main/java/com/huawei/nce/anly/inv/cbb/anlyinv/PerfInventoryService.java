/*
 * Stand-in for the inventory query client (com.huawei.nce.anly.inv.cbb.anlyinv.PerfInventoryService): sends the
 * request as JSON with real HTTP (HttpRestful) in POST /rest/perfinvolapanlyservice/v2/inventory/query and reads the
 * answer as the class InvQueryData of the request's own package (the request and answer classes travel together, as
 * com.utraffic.cbb.data.inventory.InvQueryRequest and InvQueryData do), or as the class given.
 */
package com.huawei.nce.anly.inv.cbb.anlyinv;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.HttpRestful;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

public final class PerfInventoryService {
    /** The path of the query. */
    public static final String URL = "/rest/perfinvolapanlyservice/v2/inventory/query";

    private static final int TIMEOUT_MS = 600_000;

    private PerfInventoryService() {
    }

    /**
     * Queries the inventory; the answer is read as InvQueryData of the request's package.
     *
     * @param request the request bean
     * @param <T> the answer type
     * @return the answer
     * @throws ServiceException when no answer comes, it is not 2xx, or cannot be read
     */
    @SuppressWarnings("unchecked")
    public static <T> T qryInventory(Object request) throws ServiceException {
        if (request == null) {
            throw new ServiceException("inventory request is null");
        }
        String answerClass = request.getClass().getPackage().getName() + ".InvQueryData";
        try {
            return (T) qryInventory(request, Class.forName(answerClass, true, request.getClass().getClassLoader()));
        } catch (ClassNotFoundException e) {
            throw new ServiceException("no answer class " + answerClass, e);
        }
    }

    /**
     * Queries the inventory.
     *
     * @param request the request bean
     * @param answerType the class of the answer
     * @param <T> the answer type
     * @return the answer
     * @throws ServiceException when no answer comes, it is not 2xx, or cannot be read
     */
    public static <T> T qryInventory(Object request, Class<T> answerType) throws ServiceException {
        RestfulParametes parametes = new RestfulParametes();
        parametes.setRawData(PerfInvHttp.json(request));
        parametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
        RestfulOptions options = new RestfulOptions();
        options.setRestTimeout(TIMEOUT_MS);
        RestfulResponse response = HttpRestful.send("POST", URL, parametes, options);
        if (response.getStatus() / 100 != 2) {
            throw new ServiceException("POST " + URL + " answered " + response.getStatus(), response.getStatus());
        }
        try {
            return PerfInvHttp.MAPPER.readValue(response.getResponseContent(), answerType);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            throw new ServiceException("answer of " + URL + " is not a " + answerType.getSimpleName(), e);
        }
    }
}
