/*
 * Answers a query for iFIT-monitored VLL services. The request is first screened for special
 * words, then its text filters are turned into LIKE patterns, and finally the list is fetched from
 * the full VPN monitoring service. The response total is the size of that list.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.biz.common.util.SqlUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.config.checksession.CheckConfigConstants;
import com.syberel.sqmipranservice.delegate.IfitMonitoringVllsDelegate;
import com.syberel.sqmipranservice.model.IfitMonitoringVllData;
import com.syberel.sqmipranservice.model.IfitVllVpnMonitoringResponse;
import com.syberel.sqmipranservice.model.VllMonitorInfo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IfitMonitoringVllsDelegateImpl implements IfitMonitoringVllsDelegate {

    @Autowired
    private FullVpnMonitoringListServiceImpl fullVpnMonitoringListServiceImpl;

    /**
     * The order matters. Checking runs on the raw values before they are rewritten for LIKE, and
     * the request object itself is changed in place.
     */
    @Override
    public IfitVllVpnMonitoringResponse getIfitMonitoringVlls(HttpContext context,
            IfitMonitoringVllData request) throws ServiceException {
        checkReq(request);

        // 将category, customerServiceType, serviceType相应字段转化为like查询
        convertRequestForLike(request);

        List<VllMonitorInfo> ifitVpnList =
                fullVpnMonitoringListServiceImpl.getIfitVllMonitoringListInfos(request);

        IfitVllVpnMonitoringResponse response = new IfitVllVpnMonitoringResponse();
        // The total counts only the rows returned here, not a separate count query.
        response.setTotal(ifitVpnList.size());
        response.setVpnList(ifitVpnList);
        return response;
    }

    /**
     * Rewrites six of the seven checked fields for LIKE matching; mcServiceId is checked but not
     * converted.
     */
    private void convertRequestForLike(IfitMonitoringVllData request) {
        request.setCategory(SqlUtil.convertStringMatchDbForLike(request.getCategory()));
        request.setCustomerServiceType(SqlUtil.convertStringMatchDbForLike(request.getCustomerServiceType()));
        request.setServiceType(SqlUtil.convertStringMatchDbForLike(request.getServiceType()));
        request.setRefAEndNE1Name(SqlUtil.convertStringMatchDbForLike(request.getRefAEndNE1Name()));
        request.setRefZEndNE1Name(SqlUtil.convertStringMatchDbForLike(request.getRefZEndNE1Name()));
        request.setServiceName(SqlUtil.convertStringMatchDbForLike(request.getServiceName()));
    }

    /**
     * Rejects the request if any of the seven text fields contains a word from the SPECIAL_WORD
     * list. The first match stops the check.
     */
    private void checkReq(IfitMonitoringVllData request) throws ServiceException {
        String category = request.getCategory();
        isMatchSpecialWord(category);

        String customerServiceType = request.getCustomerServiceType();
        isMatchSpecialWord(customerServiceType);

        String serviceType = request.getServiceType();
        isMatchSpecialWord(serviceType);

        String refAEndNE1Name = request.getRefAEndNE1Name();
        isMatchSpecialWord(refAEndNE1Name);

        String refZEndNE1Name = request.getRefZEndNE1Name();
        isMatchSpecialWord(refZEndNE1Name);

        String serviceName = request.getServiceName();
        isMatchSpecialWord(serviceName);

        String mcServiceId = request.getMcServiceId();
        isMatchSpecialWord(mcServiceId);
    }

    /**
     * Null or empty values never match. For a non-empty value, containing any listed word anywhere
     * is enough to throw.
     */
    private void isMatchSpecialWord(String reqParam) throws ServiceException {
        boolean isMatch = CheckConfigConstants.SPECIAL_WORD.stream().anyMatch(specialWord -> StringUtils.isNotEmpty(reqParam) && reqParam.contains(specialWord));
        if (isMatch) {
            throw new ServiceException("Validate param failed.");
        }
    }
}
