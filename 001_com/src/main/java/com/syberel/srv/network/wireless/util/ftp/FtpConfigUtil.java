/*
 * Fetches ftp configuration over REST and picks one account from it. The public getFtp posts the
 * request and takes the account list of the first host, then hands it to the private overload.
 * That overload returns the first account of type 0, after overwriting its address and home
 * directory. getFTPIP picks that address: the LVS agent address first, then a configured
 * non-loopback address, else the HOSTING_SERVER_IP environment value. Each failure path logs and
 * returns an empty Optional.
 */
package com.syberel.srv.network.wireless.util.ftp;

import com.huawei.bsp.deploy.util.SystemUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.platform.IPUtils;
import com.syberel.cbb.common.api.RestSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * obtains the FTP configuration
 */
public final class FtpConfigUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(FtpConfigUtil.class);

    /**
     * Value sent as the ftptype request parameter.
     */
    private static final int TWO = 2;

    private FtpConfigUtil() {
    }

    /**
     * obtain FTP information from component
     *
     * @return FTPDetail
     */
    public static Optional<FtpDetail> getFtp() {
        FTPConfig ftpconfig;
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("ftptype", TWO);
            // A ServiceException from this call is not thrown on to callers; it ends in an empty
            // result.
            ftpconfig = RestSender.post("/rest/utraffic/srv/sysconfig/ftpconfig/getFTPAttr",
                    param, FTPConfig.class);
        } catch (ServiceException e) {
            LOGGER.error("get ftp config error", e);
            return Optional.empty();
        }
        if (ftpconfig == null) {
            LOGGER.error("get ftp config is null");
            return Optional.empty();
        }
        List<HostInfo> hostInfoLst = ftpconfig.getHostInfoLst();
        if (hostInfoLst == null || hostInfoLst.isEmpty()) {
            LOGGER.error("ftpconfig.getHostInfoLst is null");
            return Optional.empty();
        }
        // Only the first host is checked, so accounts on any later host are ignored.
        List<FtpDetail> ftpdetails = hostInfoLst.get(0).getFtpdetails();
        if (ftpdetails == null || ftpdetails.isEmpty()) {
            LOGGER.error("hostInfoLst.get(0).getFtpdetails() is null");
            return Optional.empty();
        }

        return getFtp(ftpdetails);
    }

    /**
     * Analysis from ftp list
     * @param ftpdetails ftp detail
     * @return ftp information
     */
    private static Optional<FtpDetail> getFtp(List<FtpDetail> ftpdetails) {
        for (FtpDetail f : ftpdetails) {
            // first account of type 0
            if (f.getFtpAccountType() == 0) {
                // The returned account is the same object from the response, changed in place.
                f.setFtpServerAddress(getFTPIP(f));
                f.setFtpHomeDir("/opt/backup/ftpboot");
                return Optional.of(f);
            }
        }
        return Optional.empty();
    }

    /**
     * get ftp ip
     *
     * @param ftp ftp info
     * @return ip to connect ftp server
     */
    private static String getFTPIP(FtpDetail ftp) {
        // Used only when neither the LVS address nor a usable configured address is found.
        String neCollectorIP = SystemUtil.getenv("HOSTING_SERVER_IP");

        // prefer the LVS agent address, then a non-loopback configured address
        String lvsIp = IPUtils.getNameAndIpMapFromLVSAgent();
        if (!StringUtils.isEmpty(lvsIp)) {
            neCollectorIP = lvsIp;
        } else if (!StringUtils.isEmpty(ftp.getFtpServerAddress()) && !isLoopbackIp(ftp.getFtpServerAddress())) {
            neCollectorIP = ftp.getFtpServerAddress();
        } else {
            LOGGER.warn("ftp ip is invalid!");
        }

        LOGGER.info("[NECollector]The final determined NE Collector IP is {}.", neCollectorIP);

        return neCollectorIP;
    }

    /**
     * Determine if it is a loopback address
     *
     * @param ip ip
     * @return boolean
     */
    private static boolean isLoopbackIp(String ip) {
        // Only this exact string counts as loopback; other loopback forms are treated as usable.
        return "127.0.0.1".equals(ip);
    }
}
