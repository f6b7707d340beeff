/*
 * Reads the Analyzer_Scene entry from envs/env.properties under the application root on each call
 * and reports whether it equals SUPER; nothing is cached.
 */
package com.syberel.ifit.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JudgeSceneUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(JudgeSceneUtil.class);
    private static final String SCENE_SUPER = "SUPER";
    private static final String ENV_FILENAME = "env.properties";

    private JudgeSceneUtil() {}

    /**
     * 判断是否为SUPER场景
     *
     * @return 是否SUPER场景
     */
    public static boolean isSuper() {
        String appRoot = DefaultEnvUtil.getAppRoot();
        String path = appRoot + File.separator + "envs" + File.separator + ENV_FILENAME;
        try (FileInputStream fis = new FileInputStream(new File(path))){
            Properties properties = new Properties();
            properties.load(fis);
            // String.valueOf turns a missing key into the text "null", which never equals SUPER,
            // so an absent setting reads as false.
            String scene = String.valueOf(properties.get("Analyzer_Scene"));
            LOGGER.warn("[scene] is {}", scene);
            return SCENE_SUPER.equals(scene);
        } catch (IOException e) {
            // A missing or unreadable file is logged and treated the same as a non-SUPER scene.
            LOGGER.error("Exception occured in getScenes");
        }
        return false;
    }
}
