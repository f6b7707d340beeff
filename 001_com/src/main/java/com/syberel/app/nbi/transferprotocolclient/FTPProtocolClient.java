/*
 * Wraps an Apache Commons Net FTPClient, held in a mutable field, to connect, log in, create
 * nested directories and upload local files over FTP. Call open before mkDir or upload. open
 * reuses a client that is still connected; otherwise it builds a new one, and a refused login or
 * an IO error disconnects it through close. mkDir leaves the working directory at the last folder
 * it creates, so a later upload stores the file there. Lombok @Data generates accessors and a
 * constructor that takes the four final fields.
 */
package com.syberel.app.nbi.transferprotocolclient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class FTPProtocolClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(FTPProtocolClient.class);
    private static final String UTF8 = "UTF-8";
    private static final String ISOSTR = "iso-8859-1";
    private static final int BUFFER_SIZE = 1024;

    private final String server;
    private final int port;
    private final String userName;
    private final String userPassword;
    private FTPClient ftpClient;

    /**
     * 打开ftp连接
     * @return 操作状态
     */
    public boolean open() {
        //如果ftpClient不为空且已连接则不需要重复连接
        if(ftpClient != null && ftpClient.isConnected()){
            return true;
        }
        try {
            ftpClient = new org.apache.commons.net.ftp.FTPClient();
            ftpClient.connect(server, port);
            ftpClient.login(userName, userPassword);
            // Success is judged by the reply code of the last command, the login: a 230 reply
            // passes isPositiveCompletion, while a 530 fails it because only 2xx codes count.
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                //如果ftpclient的响应码不是成功则将其断开
                close();
                LOGGER.error("[APP][NBI]FTP server refused connection.");
                return false;
            }
            // Binary mode sends file bytes unchanged, with no ASCII line-ending translation.
            ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            return true;
        } catch (IOException ex) {
            //如果ftpclient不为空且IO连接出现问题则将其断开
            close();
            LOGGER.error("[APP][NBI]open error in ftp. ftpClient.connect or login exception");
            return false;
        }
    }

    /**
     * ftp创建目录
     *
     * @param pathStr 目录
     * @return 操作状态
     */
    public boolean mkDir(String pathStr) {
        //判断连接已经建立
        if (!ftpClient.isConnected()) {
            return false;
        }
        String ftpPath = pathStr;
        try {
            // Backslashes are turned into forward slashes, so "a\b" becomes "a/b" before it is
            // split.
            char[] chars = ftpPath.toCharArray();
            StringBuilder sbStr = new StringBuilder(256);
            for (char aChar : chars) {
                if ('\\' == aChar) {
                    sbStr.append('/');
                } else {
                    sbStr.append(aChar);
                }
            }
            ftpPath = sbStr.toString();
            if (ftpPath.indexOf('/') == -1) {
                // Each UTF-8 byte becomes one ISO-8859-1 char, so a client using ISO-8859-1
                // control encoding sends the original UTF-8 bytes.
                ftpClient.makeDirectory(new String(ftpPath.getBytes(StandardCharsets.UTF_8), ISOSTR));
                ftpClient.changeWorkingDirectory(new String(ftpPath.getBytes(StandardCharsets.UTF_8), ISOSTR));
            } else {
                // Each segment is created and then entered, so "a/b" creates a, enters a, then
                // creates b inside it; makeDirectory's result is ignored, so an existing folder
                // does not stop the walk.
                String[] paths = ftpPath.split("/");
                for (String s : paths) {
                    byte[] path = s.getBytes(StandardCharsets.UTF_8);
                    ftpClient.makeDirectory(new String(path, ISOSTR));
                    ftpClient.changeWorkingDirectory(new String(path, ISOSTR));
                }
            }
            return true;
        } catch (IOException e) {
            LOGGER.error("[APP][NBI]mkDir error in ftp."+
                            "ftpClient.makeDirectory or ftpClient.changeWorkingDirectory");
            return false;
        }
    }

    /**
     * 上传文件
     * @param localDirectoryAndFileName 本地文件名称,绝对路径
     * @param ftpFileName 上传到ftp的文件名
     * @param ftpDirectory ftp目录
     * @return 上传状态
     */
    public boolean upload(String localDirectoryAndFileName, String ftpFileName, String ftpDirectory) {
        boolean flag = false;
        //连接不可用或文件名为空时不上传
        if (ftpClient == null || !ftpClient.isConnected() || StringUtils.isEmpty(ftpFileName)) {
            return flag;
        }
        // try-with-resources closes the local stream once storeFile returns or throws.
        try (InputStream fis = Files.newInputStream(Paths.get(localDirectoryAndFileName))) {
            this.ftpClient.setBufferSize(BUFFER_SIZE);
            ftpClient.setControlEncoding(UTF8);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // The file is written into the current remote working directory; a negative server
            // reply gives false rather than an exception.
            flag = ftpClient.storeFile(new String(ftpFileName.getBytes(StandardCharsets.UTF_8), ISOSTR), fis);
        } catch (IOException e) {
            // An IO error, including a missing local file, disconnects the client, so open must
            // run again before the next upload.
            close();
            LOGGER.error("[APP][NBI]put error in ftp.IOExcpetion occured");
            return false;
        }
        return flag;
    }

    /**
     * ftp断开连接
     */
    public void close() {
        // Returns at once when never opened or already disconnected, so repeated calls are no-ops.
        if (ftpClient == null || !ftpClient.isConnected()) {
            return;
        }
        try {
            ftpClient.disconnect();
        } catch (IOException e) {
            LOGGER.error("[APP][NBI]close error in ftp. ftpClient.disconnect() exception");
        }
    }

}
