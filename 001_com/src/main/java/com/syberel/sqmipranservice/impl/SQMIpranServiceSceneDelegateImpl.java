/*
 * Reports the deployment scene for a feature. For "ifit" it asks JudgeSceneUtil and answers
 * "SUPER" or "IP". Any other feature, null included, gets an empty string.
 */
package com.syberel.sqmipranservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.syberel.ifit.util.JudgeSceneUtil;
import com.syberel.sqmipranservice.delegate.SQMIpranServiceSceneDelegate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class SQMIpranServiceSceneDelegateImpl implements SQMIpranServiceSceneDelegate {
    @Override
    public String getScene(HttpContext context, String feature) throws ServiceException {
        // StringUtils.equals handles null and is case-sensitive, so "IFIT" does not match.
        if (StringUtils.equals(feature, "ifit")){
            return JudgeSceneUtil.isSuper() ? "SUPER" : "IP";
        }else{
            return "";
        }
    }
}
