/*
 * Runs the inherited simpeleQuery with the given mapper and returns its result map serialised as
 * JSON, without any merging or post-processing.
 */
package com.syberel.app.srv6.perf;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.sqmipranwebsite.model.PerfDataWebQryParam;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Map;

public class VllSimpleFactory extends PerfFactory {
    @Override
    public String doQuery(PerfDataWebQryParam param, final String mapper) throws ServiceException {
        Map<String, Object> ifitHistoryData = simpeleQuery(param, mapper);
        return JsonUtil.toJson(ifitHistoryData);
    }
}
