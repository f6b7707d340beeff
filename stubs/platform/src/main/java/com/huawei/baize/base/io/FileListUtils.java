/*
 * Stand-in for the baize file lister (com.huawei.baize.base.io.FileListUtils): the regular files under a folder,
 * at any depth, whose name matches a glob pattern.
 */
package com.huawei.baize.base.io;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileListUtils {
    private FileListUtils() {
    }

    /**
     * Lists the files under a folder whose file name matches a glob, in path order.
     *
     * @param dir the folder
     * @param glob the glob of the file name, e.g. "ne*.json"
     * @return the files
     * @throws IOException when the folder cannot be walked
     */
    public static List<Path> listFilesRecursive(Path dir, String glob) throws IOException {
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
        try (Stream<Path> paths = Files.walk(dir)) {
            return paths.filter(Files::isRegularFile)
                .filter(path -> matcher.matches(path.getFileName()))
                .sorted()
                .collect(Collectors.toList());
        }
    }
}
