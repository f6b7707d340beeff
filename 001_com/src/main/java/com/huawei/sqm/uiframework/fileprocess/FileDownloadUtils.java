package com.huawei.sqm.uiframework.fileprocess;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a file to the web client as a download.
 */
public final class FileDownloadUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileDownloadUtils.class);

    private FileDownloadUtils() {
    }

    /**
     * Writes a file to the response as an attachment named like the file.
     *
     * @param request request
     * @param response response
     * @param file file
     * @return true when the whole file was written
     */
    public static boolean downloadFile(HttpServletRequest request, HttpServletResponse response, File file) {
        if (response == null || file == null || !file.isFile()) {
            LOGGER.error("Nothing to download: {}", file);
            return false;
        }
        try {
            String name = URLEncoder.encode(file.getName(), StandardCharsets.UTF_8.name()).replace("+", "%20");
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + name);
            response.setContentLengthLong(file.length());
            try (OutputStream out = response.getOutputStream()) {
                Files.copy(file.toPath(), out);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            LOGGER.error("Download of {} failed: {}", file.getName(), e.getMessage());
            return false;
        }
    }
}
