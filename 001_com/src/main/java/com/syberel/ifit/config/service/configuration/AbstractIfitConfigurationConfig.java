/*
 * Gives configuration implementations three ready-made responses: success, failure with a message
 * from the caller, and partial success when some instances repeat.
 */
package com.syberel.ifit.config.service.configuration;

import com.syberel.sqmipranservice.model.IfitConfigResp;

public abstract class AbstractIfitConfigurationConfig implements IfitConfigurationConfig {

    /**
     * Each call builds a new object, so a caller can change it without affecting others.
     */
    protected IfitConfigResp toIfitConfigResp() {
        IfitConfigResp ifitConfigResp = new IfitConfigResp();
        ifitConfigResp.setStatus(IfitConfigResp.StatusEnum.SUCCESS);
        ifitConfigResp.setErrMsg("sumbit config task success");
        return ifitConfigResp;
    }

    /**
     * Unlike the other two, the message here comes from the caller rather than a fixed text.
     */
    protected IfitConfigResp toFailIfitConfigResp(String errMsg) {
        IfitConfigResp ifitConfigResp = new IfitConfigResp();
        ifitConfigResp.setStatus(IfitConfigResp.StatusEnum.FAIL);
        ifitConfigResp.setErrMsg(errMsg);
        return ifitConfigResp;
    }

    protected IfitConfigResp toPartialSuccessResp() {
        IfitConfigResp ifitConfigResp = new IfitConfigResp();
        ifitConfigResp.setStatus(IfitConfigResp.StatusEnum.PARTIAL_SUCCESS);
        ifitConfigResp.setErrMsg("exist some repeating instance");
        return ifitConfigResp;
    }
}
