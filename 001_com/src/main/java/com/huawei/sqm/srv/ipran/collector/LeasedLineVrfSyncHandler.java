/*
 * Reuses the leased line node sync but switches the resource type to VRF, so the type filters keep
 * only VRF nodes.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.huawei.sqm.srv.ipran.collector.converter.ServiceNodeConvert;
import com.syberel.srv.ipran.collector.EnumInvResType;

import org.springframework.stereotype.Component;

/**
 * Syncs leased line VRF nodes.
 */
@Component
public class LeasedLineVrfSyncHandler extends LeasedLineNodeSyncHandler {

    LeasedLineVrfSyncHandler(ServiceNodeConvert modelConverter) {
        super(modelConverter);
        // Set after super returns, replacing the value the parent's field initializer gave.
        resType = EnumInvResType.LEASED_LINE_VRF;
    }
}
