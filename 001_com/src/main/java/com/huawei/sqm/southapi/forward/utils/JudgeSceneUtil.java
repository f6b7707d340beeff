/*
 * Reads the deployment scene from the Analyzer_Scene environment variable and tells whether it is
 * the SUPER scene.
 */
package com.huawei.sqm.southapi.forward.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JudgeSceneUtil
 *
 */
public final class JudgeSceneUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(JudgeSceneUtil.class);

    private static final String SCENE_SUPER = "SUPER";

    private JudgeSceneUtil() {
    }

    /**
     * 判断当前部署场景是否是超级控制器场景
     * @return 是|否
     */
    public static boolean isSuper() {
        String scene = getAnalyzerScene();
        LOGGER.warn("[scene] is {}", scene);
        // The match is exact and case-sensitive; an unset variable gives null, which is not SUPER.
        return SCENE_SUPER.equals(scene);
    }

    /**
     * 获取当前部署场景
     * @return 当前部署场景
     */
    public static String getAnalyzerScene() {
        return System.getenv("Analyzer_Scene");
    }
}
