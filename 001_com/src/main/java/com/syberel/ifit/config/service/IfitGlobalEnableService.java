package com.syberel.ifit.config.service;

import com.huawei.nce.analyzer.util.AnlyServiceException;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateRequest;
import com.syberel.sqmipranservice.model.QueryIfitEnableStateResponse;

/**
 * queryIfitEnableState declares the checked AnlyServiceException, so every caller must catch or
 * rethrow it. The deploy mode is a separate String argument rather than part of the request.
 */
public interface IfitGlobalEnableService {
    /**
     *  Get global iFIT enablement status and static iFIT and NCE-Underlay status.
     * @param req
     * @param ifitDeployMode
     * @return
     */
    public QueryIfitEnableStateResponse queryIfitEnableState(QueryIfitEnableStateRequest req, String ifitDeployMode) throws AnlyServiceException;
}
