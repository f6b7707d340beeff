package com.syberel.srv.network.wireless.util.ftp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are ignored instead of failing the mapping, so the payload may carry
 * more fields than are declared here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FTP {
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

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setFtpName(String ftpName) {
        this.ftpName = ftpName;
    }

    /**
     * The value is stored exactly as received. Nothing here compares it with confirmftpEncP.
     */
    public void setFtpEncP(String ftpEncP) {
        this.ftpEncP = ftpEncP;
    }

    public void setConfirmftpEncP(String confirmftpEncP) {
        this.confirmftpEncP = confirmftpEncP;
    }

    public void setFtpHomeDir(String ftpHomeDir) {
        this.ftpHomeDir = ftpHomeDir;
    }

    public void setFtpWorkDir(String ftpWorkDir) {
        this.ftpWorkDir = ftpWorkDir;
    }

    /**
     * The JSON key is isOSUser. If the key is missing, the field keeps the string "true". Because
     * the value is a String, any text is accepted, not only true or false.
     */
    @JsonProperty(value = "isOSUser")
    public void setOsUser(String osUser) {
        this.osUser = osUser;
    }

    public void setFtpServerAddress(String ftpServerAddress) {
        this.ftpServerAddress = ftpServerAddress;
    }

    /**
     * If the value is absent from the JSON, it stays 0.
     */
    public void setFtpAccountType(int ftpAccountType) {
        this.ftpAccountType = ftpAccountType;
    }

    /**
     * Ports are plain ints with no range check. An absent value leaves 0.
     */
    public void setSftpPort(int sftpPort) {
        this.sftpPort = sftpPort;
    }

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
