/*
 * Spring component that reuses the leased-line node handler with ServiceNodeConvert and replaces
 * resType with LEASED_LINE_EVI after the parent constructor runs.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.huawei.sqm.srv.ipran.collector.converter.ServiceNodeConvert;
import com.syberel.srv.ipran.collector.EnumInvResType;

import org.springframework.stereotype.Component;

@Component
public class LeasedLineEviSyncHandler extends LeasedLineNodeSyncHandler {
    LeasedLineEviSyncHandler(ServiceNodeConvert modelConverter) {
        super(modelConverter);
        this.resType = EnumInvResType.LEASED_LINE_EVI;
    }
}
