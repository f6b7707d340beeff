package com.syberel.app.topo.util;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks file paths built from settings before they are used.
 */
public final class FilePathCleanUtil {
    private FilePathCleanUtil() {
    }

    /**
     * checks a path and gives it in normal form
     *
     * @param path path
     * @return the normalised path
     * @throws IllegalArgumentException for an empty path, a NUL character or a ".." step
     */
    public static String checkFileInput(String path) {
        if (StringUtils.isBlank(path) || path.indexOf('\0') >= 0) {
            throw new IllegalArgumentException("invalid file path");
        }
        Path raw = Paths.get(path);
        for (Path step : raw) {
            if ("..".equals(step.toString())) {
                throw new IllegalArgumentException("file path must not go up: " + path);
            }
        }
        return raw.normalize().toString();
    }
}
