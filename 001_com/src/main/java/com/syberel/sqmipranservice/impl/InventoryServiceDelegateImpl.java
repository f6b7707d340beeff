/*
 * Collects every subnet visible to the caller from the inventory service, page by page. A filter
 * is built per page, the page is posted, and its items are gathered until a short page ends the
 * loop. The gathered items are then turned into Subnets through a JSON round trip.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.huawei.nce.analyzer.util.JsonUtils;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.nce.analyzer.util.restful.HttpRestClient;
import com.huawei.nce.anlymodellib.model.factory.pm.dto.InvQueryRsp;
import com.syberel.ifit.config.constants.OrderType;
import com.syberel.ifit.util.CommonUtil;
import com.syberel.sqmipranservice.delegate.InventoryServiceDelegate;
import com.syberel.sqmipranservice.impl.model.InvQueryReq;
import com.syberel.ifit.config.vo.LimitCondition;
import com.syberel.srv.ipran.vo.OrderCondition;
import com.syberel.sqmipranservice.model.Subnets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class InventoryServiceDelegateImpl implements InventoryServiceDelegate {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(InventoryServiceDelegateImpl.class);

    /**
     * Used both as the requested page count and as the end-of-data test: a page smaller than this
     * is taken as the last one.
     */
    private static final int PAGE_SIZE = 5000;


    @Override
    public Subnets querySubnets(HttpContext context) throws ServiceException {
        // The index starts at 1 and goes up by 1 for each page, and is sent as the limit's start
        // index.
        int queryIndex = 1;
        List<Map<String, Object>> items = new ArrayList<>();
        String cityName = CommonUtil.getUserCityName(context.getHttpServletRequest());

        List<Map<String, Object>> batchItems;
        // Example: 12000 matching subnets come back as pages of 5000, 5000 and 2000. The third
        // page is short, so 12000 items are returned. With exactly 10000, a fourth request
        // returning 0 ends the loop.
        while (true) {
            batchItems = new ArrayList<>();
            InvQueryReq invQueryReq = getSubnetQueryReq(queryIndex, cityName);
            InvQueryRsp invQueryResp;
            String result;
            try {
                result = HttpRestClient.postParamWithBody(
                        "/rest/anlymodelservice/v1/res/inventory", invQueryReq, String.class);
                invQueryResp = JsonUtils.fromJson(result, InvQueryRsp.class);
                batchItems = invQueryResp.getItems();
            } catch (AnlyServiceException e) {
                LOGGER.error("querySubnetData error.", e);
                throw new ServiceException("querySubnetData error.", e);
            }
            LOGGER.warn("querySubnetData index {}, page size {}, count {}", queryIndex, PAGE_SIZE,
                    batchItems.size());
            items.addAll(batchItems);
            if (batchItems.size() < PAGE_SIZE) {
                LOGGER.warn("Get total subnets: {}", items.size());
                // Items are serialised and read back as Subnets rather than copied field by field.
                return JsonUtils.fromJson(JsonUtils.toJson(items), Subnets.class);
            }
            queryIndex++;
        }
    }

    /**
     * Builds one page request that asks only for id, name and parentId of Subnet objects. It is
     * sorted by RES_INS_ID ascending, so successive pages follow one fixed order.
     */
    private static InvQueryReq getSubnetQueryReq(int startIndex, String cityName) {
        InvQueryReq invQueryReq = new InvQueryReq();
        invQueryReq.setApp("SQMIpran");
        invQueryReq.setSolution("MobileCarrier");
        invQueryReq.setStartTime(null);
        invQueryReq.setEndTime(null);
        // With a city name, subnets must also have no city or exactly that city. The name is
        // placed between quotes in the filter text as given.
        if (StringUtils.isNotBlank(cityName)) {
            invQueryReq.setFilter("q((Subnet.groupName is null || (Subnet.groupName != \"SQM\" && "
                    + "Subnet.groupName != \"16\")) && (Subnet.cityName is null || Subnet"
                    + ".cityName == \"" + cityName + "\"))");
        } else {
            // Without a city, only the group filter applies: subnets with no group or with a group
            // other than "SQM" and "16".
            invQueryReq.setFilter("q(Subnet.groupName is null || (Subnet.groupName != \"SQM\" && "
                    + "Subnet.groupName != \"16\"))");
        }
        LimitCondition condition = new LimitCondition();
        condition.setStartIndex(startIndex);
        condition.setCount(PAGE_SIZE);
        invQueryReq.setLimit(condition);
        OrderCondition orderCondition = new OrderCondition();
        orderCondition.setOrderType(OrderType.ASC.getType());
        orderCondition.setPropertyName("RES_INS_ID");
        invQueryReq.setOrder(Collections.singletonList(orderCondition));
        invQueryReq.setQueryObj("Subnet");
        invQueryReq.setQueryPropertyName(Arrays.asList("id", "name", "parentId"));
        return invQueryReq;
    }
}
