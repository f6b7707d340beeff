/*
 * Locates and maintains the import folder under the application temp directory. getImportPath
 * returns the folder and creates it on demand, and cleanTempFile empties it once it holds enough
 * entries.
 */
package com.syberel.srv.ui.filetransport;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtil.class);
    private static final int MAX_FILE_COUNT = 2;

    // private constructors of the tool class
    private FileUtil() {
    }

    /**
     * 获取文件导入的目录
     *
     * @return 导入目录路径
     */
    public static String getImportPath() {
        String path = DefaultEnvUtil.getAppTmpDir() + File.separator + "import" + File.separator;
        File file = new File(path);
        // A missing folder, or a plain file at the path, triggers mkdirs; a failed mkdirs is only
        // logged, and the path is still returned.
        if (!file.exists() || !file.isDirectory()) {
            LOGGER.error("import path not exists, start creat the path.");
            if (!file.mkdirs()) {
                LOGGER.error("creat import path is failed!");
            }
        }
        return path;
    }

    /**
     * 清理导入的临时文件夹
     */
    public static void cleanTempFile() {
        File file = new File(getImportPath());
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            // Deletion starts at two entries: a folder holding one file keeps it, while two or
            // more entries are all removed.
            if (files.length >= MAX_FILE_COUNT) {
                // 如果文件夹存在,那么删除文件夹下的所有文件信息
                deleteFiles(files);
            }
        }
    }

    private static void deleteFiles(File[] files) {
        for (File subFile : files) {
            // Delete is tried only after setWritable succeeds, so an entry whose permission cannot
            // be changed is skipped without a log; a non-empty subfolder fails delete and is
            // logged.
            if (subFile.setWritable(true) && !subFile.delete()) {
                LOGGER.error("clean temple file failed!");
            }
        }
    }

}
