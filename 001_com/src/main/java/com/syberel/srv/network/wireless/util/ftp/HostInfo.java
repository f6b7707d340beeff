/*
 * Holds one host entry of the ftp configuration response: its host name and its ftp accounts,
 * which FtpConfigUtil scans for the first account of type 0.
 */
package com.syberel.srv.network.wireless.util.ftp;

import java.util.List;

class HostInfo {
   /**
    * list of ftp server information
    */
    private List<FtpDetail> ftpdetails;

    /**
     * the host name
     */
    private String hostName;

    public void setFtpdetails(List<FtpDetail> ftpdetails) {
        this.ftpdetails = ftpdetails;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public List<FtpDetail> getFtpdetails() {
        return ftpdetails;
    }

    public String getHostName() {
        return hostName;
    }
}
