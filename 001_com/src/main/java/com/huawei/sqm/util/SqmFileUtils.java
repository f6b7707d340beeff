package com.huawei.sqm.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates files and folders readable by the service only.
 */
public final class SqmFileUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(SqmFileUtils.class);

    private static final String FILE_PERMISSIONS = "rw-------";

    private SqmFileUtils() {
    }

    /**
     * Creates an empty file (and its missing folders) with owner read/write only.
     *
     * @param file file
     * @return true when the file exists afterwards
     */
    public static boolean createFileWithPermissions(File file) {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists() && !createDirsWithPermissions(parent, "rwx------")) {
                return false;
            }
            if (!file.exists()) {
                Files.createFile(file.toPath());
            }
            setPermissions(file, FILE_PERMISSIONS);
            return true;
        } catch (IOException e) {
            LOGGER.error("Cannot create {}", file, e);
            return false;
        }
    }

    /**
     * Creates a folder and its missing parents with the given permissions ("rwx------").
     *
     * @param dir folder
     * @param permissions POSIX permissions
     * @return true when the folder exists afterwards
     */
    public static boolean createDirsWithPermissions(File dir, String permissions) {
        try {
            Files.createDirectories(dir.toPath());
            setPermissions(dir, permissions);
            return dir.isDirectory();
        } catch (IOException e) {
            LOGGER.error("Cannot create {}", dir, e);
            return false;
        }
    }

    private static void setPermissions(File file, String permissions) throws IOException {
        if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
            Set<PosixFilePermission> perms = PosixFilePermissions.fromString(permissions);
            Files.setPosixFilePermissions(file.toPath(), perms);
        }
    }
}
