/*
 * Checks an SRV6 dashboard request and forwards it to the service delegate, returning the
 * service's string response. A failed input check and a ServiceException from the service both
 * give an empty string instead of an exception. The interface-status query passes straight through
 * to the service.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.sqmipranservice.delegate.Srv6DashBoardServiceDelegate;
import com.syberel.sqmipranwebsite.delegate.Srv6DashBoardWebsiteDelegate;
import com.syberel.sqmipranservice.model.Srv6DashBoardReq;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Srv6DashBoardWebsiteDelegateImpl implements Srv6DashBoardWebsiteDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(Srv6DashBoardWebsiteDelegateImpl.class);


    @Autowired
    private Srv6DashBoardServiceDelegate srv6DashBoardServiceDelegate;

    public Srv6DashBoardWebsiteDelegateImpl() {
    }

    @Override
    public String dashBoardStart(HttpContext context, Srv6DashBoardReq request) {

        // Only ServiceException is caught here; runtime exceptions from the check or the service
        // still reach the caller.
        try{
            /* 入参不为空判断*/
            if(!checkInput(request)){
                return "";
            }
            // A new request object is built for the service, so any new request field has to be
            // copied here by hand.
            com.syberel.sqmipranservice.model.Srv6DashBoardReq srv6DashBoardReqTmp = new com.syberel.sqmipranservice.model.Srv6DashBoardReq();
            srv6DashBoardReqTmp.setEndTime(request.getEndTime());
            srv6DashBoardReqTmp.setStartTime(request.getStartTime());
            srv6DashBoardReqTmp.setVpnType(request.getVpnType());
            // The service's string is returned unchanged, including any empty or null value it
            // gives.
            return srv6DashBoardServiceDelegate.dashBoardStart(context, srv6DashBoardReqTmp);

        }catch(ServiceException e){

            // The exception is logged without its stack, and control falls through to the
            // empty-string return below.
            LOGGER.error("can't get response from srv6DashBoardServiceDelegate.dashBoardStart");
        }

        return  "";

    }

    @Override
    public String getInterfaceStatus(HttpContext context, String uuid)throws ServiceException{
        // Unlike dashBoardStart, a ServiceException here is propagated to the caller.
        return  srv6DashBoardServiceDelegate.getInterfaceStatus(context, uuid);
    }

    /**
     * Fields are checked in the order endTime, startTime, vpnType, and the check stops at the
     * first null, so each call logs at most one missing field.
     */
    private boolean checkInput(Srv6DashBoardReq srv6DashBoardReq){

        if(srv6DashBoardReq.getEndTime() == null){
            LOGGER.error("endTime is null ！");
            return false;
        }
        if(srv6DashBoardReq.getStartTime() == null){
            LOGGER.error("startTime is null ！");
            return false;
        }
        if(srv6DashBoardReq.getVpnType() == null){
            LOGGER.error("vpnType is null ！");
            return false;
        }
        return true;
    }

}
