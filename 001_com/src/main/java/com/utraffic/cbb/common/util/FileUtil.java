package com.utraffic.cbb.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

/**
 * File helpers.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * opens a file for writing (created or emptied) with the given permissions, e.g. "rw-r-----"; the parent folders
     * are created when missing. On a file system without POSIX permissions the file is opened without them.
     *
     * @param filePath file path
     * @param permission POSIX permission text
     * @return output stream
     * @throws IOException when the file can not be opened
     */
    public static OutputStream getSafeOutputStreamPermission(String filePath, String permission) throws IOException {
        Path path = Paths.get(filePath);
        Path parent = path.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        OutputStream out = Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
            StandardOpenOption.TRUNCATE_EXISTING);
        try {
            if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
                Set<PosixFilePermission> permissions = PosixFilePermissions.fromString(permission);
                Files.setPosixFilePermissions(path, permissions);
            }
        } catch (IOException | RuntimeException e) {
            out.close();
            throw e;
        }
        return out;
    }

    /**
     * opens a file for writing, appending to it or emptying it; the parent folders are created when missing and a new
     * file is readable and writable by its owner only.
     *
     * @param filePath file path
     * @param append true to write at the end of an existing file
     * @return output stream
     * @throws IOException when the file can not be opened
     */
    public static OutputStream getSafeOutputStream(String filePath, boolean append) throws IOException {
        Path path = Paths.get(filePath);
        Path parent = path.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        boolean isNew = !Files.exists(path);
        OutputStream out = append
            ? Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND)
            : Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING);
        try {
            if (isNew && FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
                Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rw-------"));
            }
        } catch (IOException | RuntimeException e) {
            out.close();
            throw e;
        }
        return out;
    }
}
