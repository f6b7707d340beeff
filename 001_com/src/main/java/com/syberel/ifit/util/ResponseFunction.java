package com.syberel.ifit.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.huawei.nce.analyzer.util.AnlyCollectionUtils;

import lombok.Data;

import java.util.List;

/**
 * 设备对操作命令的反馈
 *
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseFunction {
    
    private String optNameEn;

    private String optNameZh;
    
    private ResponseMessage successRes;

    private ResponseMessage defaultErrorRes;

    private List<ResponseMessage> specialErrorResponses;
    
    @JsonIgnoreProperties
    private ResponseMenu parentMenu;

    /**
     * Any environment that is not English gets the Chinese name.
     */
    public String getOptName() {
        if (ResponseMessageUtil.isEnglishEnv()) {
            return optNameEn;
        }
        return optNameZh;
    }

    /**
     * Never returns null. If no default error response is configured, it returns a new empty
     * ResponseMessage whose parentFun is this function, so it is logged under this function's menu.
     */
    public ResponseMessage getDefaultErrorResponse() {
        if (defaultErrorRes == null) {
            ResponseMessage fallback = new ResponseMessage();
            fallback.setParentFun(this);
            return fallback;
        }
        return defaultErrorRes;
    }

    /**
     * Links each configured response back to this function, and this function to its menu.
     * ResponseMessage.toOperLogParams follows these links, so this must run before any response is
     * logged.
     */
    public void initFun(ResponseMenu menu) {
        setParentMenu(menu);
        if (successRes != null) {
            successRes.setParentFun(this);
        }
        if (defaultErrorRes != null) {
            defaultErrorRes.setParentFun(this);
        }
        if (!AnlyCollectionUtils.isEmpty(specialErrorResponses)) {
            specialErrorResponses.forEach(res -> res.setParentFun(this));
        }
    }
}
