package com.utraffic.mbbcbb.qryinv.v2.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.anly.inv.cbb.anlyinv.PerfInventoryService;
import com.utraffic.cbb.data.inventory.InvCondition;
import com.utraffic.cbb.data.inventory.InvFilter;
import com.utraffic.cbb.data.inventory.InvQueryData;
import com.utraffic.cbb.data.inventory.InvQueryRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Queries the inventory for resources that exist (status 0) and meet a condition.
 */
public final class QryExistInvV2Service {
    private static final String STATUS_CONDITION_ID = "statusCondi";

    private QryExistInvV2Service() {
    }

    /**
     * resources of a type that exist and meet the condition
     *
     * @param resType resource type
     * @param fields properties to return
     * @param invCondition condition, null for all existing resources
     * @param pageSize page size
     * @param pageToken token of the page, null for the first one
     * @return one page of resources
     * @throws ServiceException query failure
     */
    public static InvQueryData qryInvDataByCondi(String resType, List<String> fields, InvCondition invCondition,
        int pageSize, String pageToken) throws ServiceException {
        InvCondition statusCondition = new InvCondition();
        statusCondition.setId(STATUS_CONDITION_ID);
        statusCondition.setResSpecID(resType);
        statusCondition.setInvProperty("status");
        statusCondition.setOperator("=");
        statusCondition.setValues(Collections.singletonList("0"));

        InvFilter filter = new InvFilter();
        if (invCondition == null) {
            filter.setPropCondList(Collections.singletonList(statusCondition));
            filter.setCriteria(STATUS_CONDITION_ID);
        } else {
            filter.setPropCondList(Arrays.asList(invCondition, statusCondition));
            filter.setCriteria("(" + invCondition.getId() + " and " + STATUS_CONDITION_ID + ")");
        }

        InvQueryRequest request = new InvQueryRequest();
        request.setResSpecType(resType);
        request.setInventoryFields(fields);
        request.setPageSize(pageSize);
        request.setPageToken(pageToken);
        request.setFilter(filter);
        return PerfInventoryService.qryInventory(request);
    }
}
