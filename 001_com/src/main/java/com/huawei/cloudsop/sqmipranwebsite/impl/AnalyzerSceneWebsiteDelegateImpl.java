/*
 * Answers the analyzer-scene request by asking JudgeSceneUtil for the current scene and wrapping
 * that value in a new AnalyzerSceneInfo. The HttpContext is never read. Each call logs the scene
 * at warn level before returning it, so the value sent to the client also shows in the log.
 */
package com.huawei.cloudsop.sqmipranwebsite.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.sqmipranwebsite.delegate.AnalyzerSceneWebsiteDelegate;
import com.huawei.cloudsop.sqmipranwebsite.model.AnalyzerSceneInfo;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AnalyzerSceneWebsiteDelegateImpl implements AnalyzerSceneWebsiteDelegate {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnalyzerSceneWebsiteDelegateImpl.class);

    @Override
    public AnalyzerSceneInfo getAnalyzerScene(HttpContext context) throws ServiceException {
        AnalyzerSceneInfo analyzerSceneInfo = new AnalyzerSceneInfo();
        String analyzerScene = JudgeSceneUtil.getAnalyzerScene();
        LOGGER.warn("get analyzer_scene, scene is : {}", analyzerScene);
        analyzerSceneInfo.setScene(analyzerScene);
        return analyzerSceneInfo;
    }
}
