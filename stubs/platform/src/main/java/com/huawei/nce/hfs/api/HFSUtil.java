/*
 * Stand-in for the platform's shared file service (com.huawei.nce.hfs.api.HFSUtil): the local HFS folder is the
 * setting sqm.hfs.root (default <app share dir>/hfs/local), the server side is the folder of the setting
 * sqm.hfs.serverDir (default <app share dir>/hfs/server). Syncing copies a file or folder, given by its path
 * relative to the roots, from one side to the other. Results: 0 done, -12 nothing to copy, -1 failure.
 */
package com.huawei.nce.hfs.api;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class HFSUtil {
    /** Result of a finished sync. */
    public static final int SUCCESS = 0;

    /** Result of a sync that failed. */
    public static final int FAILURE = -1;

    /** Result of a sync whose source does not exist. */
    public static final int NOT_FOUND = -12;

    private HFSUtil() {
    }

    public static String getHFSRoot() {
        return System.getProperty("sqm.hfs.root", DefaultEnvUtil.getAppShareDir() + File.separator + "hfs"
            + File.separator + "local");
    }

    public static String getServerRoot() {
        return System.getProperty("sqm.hfs.serverDir", DefaultEnvUtil.getAppShareDir() + File.separator + "hfs"
            + File.separator + "server");
    }

    /**
     * Copies a local file or folder to the server.
     *
     * @param relativePath the path under the HFS root
     * @param overwrite whether existing files are replaced
     * @return 0, -12 or -1
     */
    public static int syncToServer(String relativePath, boolean overwrite) {
        return copy(getHFSRoot(), getServerRoot(), relativePath, overwrite);
    }

    /**
     * Copies a file or folder from the server to the local HFS folder.
     *
     * @param relativePath the path under the HFS root
     * @param overwrite whether existing files are replaced
     * @return 0, -12 or -1
     */
    public static int syncFromServer(String relativePath, boolean overwrite) {
        return copy(getServerRoot(), getHFSRoot(), relativePath, overwrite);
    }

    static Path resolve(String root, String relativePath) throws IOException {
        Path base = Paths.get(root).toAbsolutePath().normalize();
        String rel = relativePath == null ? "" : relativePath;
        Path abs = Paths.get(rel).toAbsolutePath().normalize();
        Path target = abs.startsWith(base) ? abs : base.resolve(rel.replaceFirst("^[/\\\\]+", "")).normalize();
        if (!target.startsWith(base)) {
            throw new IOException("path outside the hfs root: " + relativePath);
        }
        return target;
    }

    private static int copy(String fromRoot, String toRoot, String relativePath, boolean overwrite) {
        try {
            Path from = resolve(fromRoot, relativePath);
            Path to = resolve(toRoot, Paths.get(fromRoot).toAbsolutePath().normalize().relativize(from).toString());
            if (!Files.exists(from)) {
                return NOT_FOUND;
            }
            List<Path> files;
            try (Stream<Path> walk = Files.walk(from)) {
                files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            for (Path file : files) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.exists(target) && !overwrite) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return SUCCESS;
        } catch (IOException e) {
            return FAILURE;
        }
    }
}
