/*
 * Keeps no state over JSch and works with SFTP channels. connect opens a password-authenticated
 * SSH session with an sftp channel on it and returns the channel to the caller. The caller then
 * passes that channel to upload and finally to close, which shuts down both the session and the
 * channel. upload stores the local file under its base name in the channel's current remote
 * directory.
 */
package com.syberel.app.nbi.transferprotocolclient;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SFTPProtocolClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(SFTPProtocolClient.class);

    /**
     * @param host hostName or ip
     * @param port 端口
     * @param username 用户名
     * @param key 密匙
     * @return ChannelSftp
     */
    public ChannelSftp connect(String host, int port, String username,
                               String key) throws JSchException {
        ChannelSftp sftp = null;
        JSch jsch = new JSch();
        jsch.getSession(username, host, port);
        Session sshSession = jsch.getSession(username, host, port);
        // The key argument is used as the SSH password.
        sshSession.setPassword(key);
        Properties sshConfig = new Properties();
        sshConfig.put("StrictHostKeyChecking", "no");
        sshSession.setConfig(sshConfig);
        sshSession.connect();
        // If the sftp channel cannot be opened, the already connected session is disconnected
        // before the exception is rethrown, so no session is left open.
        try {
            Channel channel = sshSession.openChannel("sftp");
            channel.connect();
            sftp = (ChannelSftp) channel;
        } catch (JSchException e) {
            sshSession.disconnect();
            throw e;
        }
        LOGGER.error("[APP][NBI]Connected to {}.", host);
        return sftp;
    }

    /**
     * 将目标文件上传到sftp中
     * @param directory 要上传至sftp的文件目录
     * @param uploadFile 要上传的文件
     * @param sftp client
     * @return 上传状态
     */
    public boolean upload(String directory, String uploadFile, ChannelSftp sftp) {
        if (sftp == null) {
            LOGGER.error("[APP][NBI]upload error.sftp is null.");
            return false;
        }
        try (InputStream is = Files.newInputStream(Paths.get(uploadFile))) {
            //去除路径,只保留文件名
            final File file = new File(uploadFile);
            sftp.put(is, file.getName());
            return true;
        } catch (SftpException | IOException e) {
            LOGGER.error("[APP][NBI]upload error in sftp.");
        }
        return false;
    }

    /**
     * 关闭连接
     * @param sftp sftp server
     */
    public void close(ChannelSftp sftp) {
        if (null != sftp) {
            try {
                // The session is disconnected first; the finally block still closes the channel
                // even if getSession throws.
                Session session = sftp.getSession();
                if (null != session) {
                    session.disconnect();
                }
            } catch (JSchException e) {
                LOGGER.warn("disconnect sftp session exception!");
            } finally {
                sftp.disconnect();
            }

        }
    }

}
