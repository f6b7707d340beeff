/*
 * Builds the list of resource type ids reported for AI tasks from the licensed domains. getResults
 * calls queryDomain, which asks a REST endpoint for a comma-separated domain list. It then adds a
 * fixed set of ids for ptn and another for ip, and the set drops the ids that both domains share.
 * Any failure in the query gives an empty domain list. The reply still carries code 200 and
 * SUCCESS, with an empty list.
 */
package com.huawei.cloudsop.sqmipranservice.impl;

import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.sqmipranservice.model.ResourceTypeInfo;
import com.utraffic.cbb.common.resthelper.RestfulProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * aiTask resource type handler
 */
@Service
@Target("aitask")
public class AITaskResourceTypeHandleController {

    private static final Logger LOGGER = LoggerFactory.getLogger(AITaskResourceTypeHandleController.class);
    private static final int SUCCESS_CODE = 200;

    /**
     * get different domain series
     * @return ResourceTypeInfo
     */

    public ResourceTypeInfo getResults() {
        List<String> domains = queryDomain();
        LOGGER.warn("success to query domainTypes:{}",domains);

        // Sized for 7 because ptn and ip together yield seven distinct ids: 5012, 1050, 2050,
        // 5005, 2020, 2080 and 2010.
        Set<String> resIDSet = Sets.newHashSetWithExpectedSize(7);
        ResourceTypeInfo operResult = new ResourceTypeInfo();
        if (!domains.isEmpty()) {
            // contains compares whole split elements, so a reply of "ptn, ip" gives the element "
            // ip", and ip is not matched.
            if (domains.contains("ptn")) {
                resIDSet.add("5012");
                resIDSet.add("1050");
                resIDSet.add("2050");
                resIDSet.add("5005");
                resIDSet.add("2020");
            }
            if (domains.contains("ip")) {
                resIDSet.add("5012");
                resIDSet.add("1050");
                resIDSet.add("2080");
                resIDSet.add("2020");
                resIDSet.add("2010");
            }
        } else {
            LOGGER.error("[error][queryDomain cant know domain");
        }

        // A HashSet keeps no fixed order, so the ids can appear in the list in any order.
        operResult.setData(new ArrayList<>(resIDSet));
        operResult.setRetCode("200");
        operResult.setRetMessage("SUCCESS");
        return operResult;
    }

    private List<String> queryDomain() {
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.put("appId","mobilecarrier");
        String url = "/rest/uTraffic/svc-sysconfig/v1/license/domain/query";
        RestfulResponse response;
        try {
            response = RestfulProxy.get(url,
                    restfulParametes);
        } catch (ServiceException ex) {
            LOGGER.error("[error] can not query domain information");
            return new ArrayList<>();
        }
        String domain = null;
        // A null response or a status other than 200 leaves domain null, which ends in an empty
        // list below, the same result as an exception.
        if (response != null && response.getStatus() == SUCCESS_CODE) {
            domain = response.getResponseContent();
        }
        LOGGER.warn("domain is: {}", domain);
        if (StringUtils.isNotEmpty(domain)) {
            // For example, "ptn,ip" becomes [ptn, ip]; Arrays.asList returns a fixed-size list
            // backed by the split array.
            return Arrays.asList(domain.split(","));
        }
        return new ArrayList<>();
    }
}
