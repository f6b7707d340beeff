/*
 * One configured device reply: the code and message patterns that select it, the analysis status
 * it maps to, and localized tips and log text. toOperLogParams joins the log text with the owning
 * function's operation name and its menu's source name.
 */
package com.syberel.ifit.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.huawei.sqm.uiframework.OperLogParams;
import com.syberel.ifit.config.vo.DeployStepStateEnum;

import lombok.Getter;
import lombok.Setter;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * @see DeployStepStateEnum
 */
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseMessage {
    
    @Getter
    private String analysisStatus = "";

    private String restDeviceCode = "";

    private String restDeviceMsg = "";

    private String restErrorCode = "";

    private String restErrorMsg = "";

    private String tipsMsgEn = "";

    private String tipsMsgZh = "";
    
    private String logMsgEn = "";

    private String logMsgZh = "";
    
    
    @Getter
    @JsonIgnoreProperties
    private ResponseFunction parentFun = new ResponseFunction();
    
    
    /**
     * Enum valueOf throws IllegalArgumentException when analysisStatus names no
     * DeployStepStateEnum constant, and that includes the default empty string.
     */
    public DeployStepStateEnum getDeployStatus() {
        return DeployStepStateEnum.valueOf(analysisStatus);
    }


    /**
     * Exact match only; an empty or null code never matches, even when restErrorCode is also
     * empty.
     */
    public boolean isMathErrorCode(String codePar) {
        return StringUtils.isNotEmpty(codePar) && StringUtils.equals(codePar, restErrorCode);
    }

    public boolean isMathErrorMsg(String errorMsgPar) {
        
        if (StringUtils.isEmpty(errorMsgPar)) {
            return false;
        }


        final String lowerCase = errorMsgPar.toLowerCase(Locale.ENGLISH);

        
        if (StringUtils.isNotEmpty(this.restErrorMsg)) {
            // restErrorMsg holds alternatives separated by "|"; each piece is tested as written
            // against the lowercased message, e.g. "timeout|busy" matches "Device busy".
            final String[] restErrorMsgs = StringUtils.split(this.restErrorMsg, "|");
            for (String errorMsg : restErrorMsgs) {
                if (lowerCase.contains(errorMsg)) {
                    return true;
                }
            }
        }

        // Device code and device message are lowercased before the substring test, so case does
        // not matter for them.
        if (StringUtils.isNotEmpty(restDeviceCode) && lowerCase.contains(restDeviceCode.toLowerCase(Locale.ENGLISH))) {
            return true;
        }

        return StringUtils.isNotEmpty(restDeviceMsg) && lowerCase.contains(restDeviceMsg.toLowerCase(Locale.ENGLISH));
    }
    
    
    public String getLog() {
        if (ResponseMessageUtil.isEnglishEnv()) {
            return logMsgEn;
        }
        return logMsgZh;
    }
    
    public String getTips() {
        if (ResponseMessageUtil.isEnglishEnv()) {
            return tipsMsgEn;
        }
        return tipsMsgZh;
    }

    public OperLogParams toOperLogParams() {
        // Relies on initFun having set the owning function's parent menu before this is called.
        return new OperLogParams(null, null, parentFun.getOptName(), parentFun.getParentMenu().getSourceName(),
            getLog());
    }


}
