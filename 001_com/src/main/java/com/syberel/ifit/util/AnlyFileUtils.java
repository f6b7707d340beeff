/*
 * Collects the regular files under a directory tree. The string overload resolves a classpath path
 * to a File and passes it to the File overload. That overload recurses depth first through
 * subdirectories and returns a new list.
 */
package com.syberel.ifit.util;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * File util class
 *
 */
public final class AnlyFileUtils extends FileUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnlyFileUtils.class);

    /**
     * Read directory file
     *
     * @param dir the directory to read file
     * @return {@link File}
     */
    public static List<File> readDirFiles(String dir) {
        // 获取目录路径
        Resource resource = new ClassPathResource(dir);
        File topFile;
        try {
            // getFile throws IOException when the classpath resource cannot be resolved to a file
            // on the file system; the caller then gets an empty list rather than an exception.
            topFile = resource.getFile();
        } catch (IOException e) {
            LOGGER.error("readDirFiles error", e.getMessage());
            return Collections.emptyList();
        }
        return readDirFiles(topFile);
    }

    public static List<File> readDirFiles(File topFile) {
        List<File> allFiles = new ArrayList<>();
        // A path that is not a directory, including one that does not exist, is returned as a
        // single entry; an empty directory adds nothing.
        if (topFile.isDirectory()) {
            File[] files = topFile.listFiles();
            // listFiles returns null on an I/O error, and that subtree then contributes no files.
            if (files == null) {
                return Collections.emptyList();
            }
            // 遍历该文件夹下所有文件
            for (File file : files) {
                // 递归遍历文件
                allFiles.addAll(readDirFiles(file));
            }
        } else {
            allFiles.add(topFile);
        }
        return allFiles;
    }

}
