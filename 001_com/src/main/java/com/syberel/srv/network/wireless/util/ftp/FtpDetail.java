package com.syberel.srv.network.wireless.util.ftp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are ignored, so extra fields in the FTP configuration response do not
 * break deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FtpDetail {
    /**
     * server name
     */
    private String serverName;

    /**
     * ftp user name
     */
    private String ftpName;

    /**
     * ftp user password
     */
    private String ftpEncP;

    /**
     * ftp confirm password
     */
    private String confirmftpEncP;

    /**
     * ftpName home directory
     */
    private String ftpHomeDir;

    /**
     * ftpName work directory
     */
    private String ftpWorkDir;

    /**
     * use OS user
     */
    @JsonProperty(value = "isOSUser")
    private String osUser ="true";

    /**
     * address
     */
    private String ftpServerAddress;

    /**
     * account type
     */
    private int ftpAccountType;

    /**
     * sftp port
     */
    private int sftpPort;

    /**
     * ftp port
     */
    private int ftpPort;

    /**
     * set server name
     *
     * @param serverName server name
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * set ftp name
     *
     * @param ftpName ftp name
     */
    public void setFtpName(String ftpName) {
        this.ftpName = ftpName;
    }

    /**
     * set ftp encrypt password
     *
     * @param ftpEncP encrypt password
     */
    public void setFtpEncP(String ftpEncP) {
        // The value is stored as received. No comparison with confirmftpEncP is made here.
        this.ftpEncP = ftpEncP;
    }

    /**
     * set confirm encrypt password
     *
     * @param confirmftpEncP config confirm password
     */
    public void setConfirmftpEncP(String confirmftpEncP) {
        this.confirmftpEncP = confirmftpEncP;
    }

    /**
     * set ftp home direction
     *
     * @param ftpHomeDir ftp home direction
     */
    public void setFtpHomeDir(String ftpHomeDir) {
        // FtpConfigUtil overwrites this with a fixed path for the account it selects.
        this.ftpHomeDir = ftpHomeDir;
    }

    /**
     * set ftp work direction
     *
     * @param ftpWorkDir ftp work direction
     */
    public void setFtpWorkDir(String ftpWorkDir) {
        this.ftpWorkDir = ftpWorkDir;
    }

    /**
     * set ftp os user
     *
     * @param osUser ftp os user
     */
    @JsonProperty(value = "isOSUser")
    public void setOsUser(String osUser) {
        // The JSON key is isOSUser, and the field keeps the string "true" when the key is absent.
        // Any text is accepted because the type is String.
        this.osUser = osUser;
    }

    /**
     * set ftp address
     *
     * @param ftpServerAddress ftp address
     */
    public void setFtpServerAddress(String ftpServerAddress) {
        this.ftpServerAddress = ftpServerAddress;
    }

    /**
     * set ftp account type
     *
     * @param ftpAccountType ftp account type
     */
    public void setFtpAccountType(int ftpAccountType) {
        // FtpConfigUtil selects the first entry with type 0. A missing ftpAccountType in the JSON
        // also leaves 0, so such an entry qualifies.
        this.ftpAccountType = ftpAccountType;
    }

    /**
     * set sftp port
     *
     * @param sftpPort sftp port
     */
    public void setSftpPort(int sftpPort) {
        // No range check is made. An absent port stays 0.
        this.sftpPort = sftpPort;
    }

    /**
     * set ftp port
     *
     * @param ftpPort ftp port
     */
    public void setFtpPort(int ftpPort) {
        this.ftpPort = ftpPort;
    }

    /**
     * get server name
     *
     * @return server name
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * get ftp user
     *
     * @return ftp user
     */
    public String getFtpName() {
        return ftpName;
    }

    /**
     * get ftp password
     *
     * @return ftp password
     */
    public String getFtpEncP() {
        return ftpEncP;
    }

    /**
     * get ftp confirm password
     *
     * @return ftp confirm password
     */
    public String getConfirmftpEncP() {
        return confirmftpEncP;
    }

    /**
     * get ftp home direction
     *
     * @return ftp home direction
     */
    public String getFtpHomeDir() {
        return ftpHomeDir;
    }

    /**
     * get ftp work direction
     *
     * @return ftp work direction
     */
    public String getFtpWorkDir() {
        return ftpWorkDir;
    }

    /**
     * get os user
     *
     * @return osUser
     */
    public String getOsUser() {
        return osUser;
    }

    /**
     * get ftp address
     *
     * @return ftp address
     */
    public String getFtpServerAddress() {
        return ftpServerAddress;
    }

    /**
     * get ftp account type
     *
     * @return ftp account type
     */
    public int getFtpAccountType() {
        return ftpAccountType;
    }

    /**
     * get sftp port
     *
     * @return sftp port
     */
    public int getSftpPort() {
        return sftpPort;
    }

    /**
     * get ftp port
     *
     * @return ftp port
     */
    public int getFtpPort() {
        return ftpPort;
    }
}
