package com.huawei.sqm.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings of a properties file of the service, read once. The path is taken relative to
 * the service's working directory, or else as a class path resource; a missing file has no
 * settings, so every lookup gives its default.
 */
public class FileProperties {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileProperties.class);

    private final Properties properties = new Properties();

    /**
     * Reads a properties file.
     *
     * @param path file path
     */
    public FileProperties(String path) {
        File file = new File(path);
        if (file.isFile()) {
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                properties.load(r);
            } catch (IOException e) {
                LOGGER.error("Cannot read {}", path, e);
            }
            return;
        }
        try (InputStream in = FileProperties.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                properties.load(in);
            } else {
                LOGGER.warn("No properties file {}, defaults apply", path);
            }
        } catch (IOException e) {
            LOGGER.error("Cannot read {}", path, e);
        }
    }

    /**
     * A setting as text.
     *
     * @param key key
     * @param defaultValue default
     * @return value or default
     */
    public String getValue(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * A setting keyed by a number (for example an error code).
     *
     * @param key key
     * @param defaultValue default
     * @return value or default
     */
    public String getValue(int key, String defaultValue) {
        return getValue(String.valueOf(key), defaultValue);
    }

    /**
     * A setting as a number.
     *
     * @param key key
     * @param defaultValue default, also for a value that is no number
     * @return value or default
     */
    public int getInt(String key, int defaultValue) {
        String v = properties.getProperty(key);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            LOGGER.warn("Setting {} is no number: {}", key, v);
            return defaultValue;
        }
    }
}
