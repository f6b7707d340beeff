package com.utraffic.mbbcbb.common.utils;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deployment scene of the service, read from the key {@code Analyzer_Scene} of
 * {@code <app root>/envs/env.properties}.
 */
public final class SceneUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(SceneUtil.class);

    private static final String ENV_FILENAME = "env.properties";

    private static final String SCENE_KEY = "Analyzer_Scene";

    private SceneUtil() {
    }

    /**
     * Deployment scenes.
     */
    public enum DeployScene {
        /**
         * super (multi-domain) scene: devices are reached through the NE manager that owns them
         */
        NCE_SUPER("SUPER");

        private final String scene;

        DeployScene(String scene) {
            this.scene = scene;
        }

        /**
         * whether the service is deployed in this scene
         *
         * @return true when the configured scene is this one
         */
        public boolean isContained() {
            return scene.equals(readScene());
        }
    }

    private static String readScene() {
        String path = DefaultEnvUtil.getAppRoot() + File.separator + "envs" + File.separator + ENV_FILENAME;
        try (FileInputStream fis = new FileInputStream(path)) {
            Properties properties = new Properties();
            properties.load(fis);
            return properties.getProperty(SCENE_KEY);
        } catch (IOException e) {
            LOGGER.error("read deploy scene from {} failed", path);
            return null;
        }
    }
}
