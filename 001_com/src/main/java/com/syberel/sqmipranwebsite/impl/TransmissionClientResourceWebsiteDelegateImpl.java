/*
 * Passes transfer-server queries straight to the transmission client service. Before saving, it
 * converts the website's transfer-server model into the service's value object.
 */
package com.syberel.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.app.nbi.impl.TransmissionClientService;
import com.syberel.app.nbi.vo.EnumTransferProtocol;
import com.syberel.sqmipranwebsite.delegate.TransmissionClientResourceWebsiteDelegate;
import com.syberel.sqmipranwebsite.model.TransferServerInfo;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TransmissionClientResourceWebsiteDelegateImpl implements TransmissionClientResourceWebsiteDelegate {
    @Autowired
    private TransmissionClientService transmissionClientService;

    /**
     * 查询
     */
    public String get(HttpContext context) throws ServiceException {
        // Returns the service's string unchanged.
        return transmissionClientService.get(context);
    }

    /**
     * Copies bean properties by name, then sets the protocol separately. Its toString text must
     * match an EnumTransferProtocol constant, or valueOf throws IllegalArgumentException; a null
     * protocol throws NullPointerException.
     */
    public void save(HttpContext context, TransferServerInfo transferServerInfo) throws ServiceException {
        com.syberel.app.nbi.vo.TransferServerInfo transferServerInfoVo = new com.syberel.app.nbi.vo.TransferServerInfo();
        BeanUtils.copyProperties(transferServerInfo, transferServerInfoVo);
        transferServerInfoVo.setTransferProtocol(EnumTransferProtocol.valueOf(transferServerInfo.getTransferProtocol()
            .toString()));
        transmissionClientService.save(transferServerInfoVo, context);
    }
}
