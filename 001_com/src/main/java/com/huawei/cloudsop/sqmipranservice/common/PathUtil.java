package com.huawei.cloudsop.sqmipranservice.common;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks of file paths before files are read or written there (against directory traversal).
 */
public final class PathUtil {
    private PathUtil() {
    }

    /**
     * Whether a path is safe to use: not empty, no NUL character, a valid path of this file
     * system, and no ".." step that could leave the directory it names.
     *
     * @param path path
     * @return true when the path is safe
     */
    public static boolean isSafePath(String path) {
        if (StringUtils.isBlank(path) || path.indexOf('\0') >= 0) {
            return false;
        }
        Path raw;
        try {
            raw = Paths.get(path);
        } catch (InvalidPathException e) {
            return false;
        }
        for (Path step : raw) {
            if ("..".equals(step.toString())) {
                return false;
            }
        }
        return true;
    }
}
