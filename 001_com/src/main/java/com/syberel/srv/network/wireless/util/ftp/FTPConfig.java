/*
 * Holds the host list that FtpConfigUtil reads from the ftp configuration response; only the first
 * host is used.
 */
package com.syberel.srv.network.wireless.util.ftp;

import java.util.List;

/**
 *
 * ftp server
 *
 */
class FTPConfig {
 
    /**
     * list of ftp information
     */
    private List<HostInfo> hostInfoLst;

    public void setHostInfoLst(List<HostInfo> hostInfoLst) {
        this.hostInfoLst = hostInfoLst;
    }

    public List<HostInfo> getHostInfoLst() {
        return hostInfoLst;
    }
}
