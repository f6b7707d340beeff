/*
 * Checks a TransferServerInfo before it is saved, in three stages. validate first throws
 * SqmException when any required text field is empty, the port is zero or the protocol is not FTP
 * or SFTP. It then applies Spring Assert checks, which throw IllegalArgumentException, on lengths,
 * the home directory form, the port range and the address. Last, validateFTPObj screens homeDir
 * and userName for forbidden substrings through isValidateParams. The class keeps no state.
 */
package com.syberel.app.nbi.impl;

import com.huawei.sqm.SqmException;
import com.huawei.sqm.util.BaseCommonMgmtUtil;
import com.syberel.app.nbi.vo.EnumTransferProtocol;
import com.syberel.app.nbi.vo.TransferServerInfo;

import java.util.EnumSet;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * transferprotocolclient validator
 *
 */
public final class TransferServerInfoValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransferServerInfoValidator.class);
    /**
     * Shared upper length bound for homeDir, userName and password, reused by isValidateParams.
     */
    private static final int LENGTH_NUM = 255;
    private static final int INT_PORT = 65535;
    /**
     * Matched as plain substrings of the lower-cased value, so "." "_" "-" and "@" are also
     * rejected. For example "ftp_user" or "data.bak" fail while "reports/nbi" passes.
     */
    private static final String[] INVALID_CHARS = new String[]{";", "|", "||", "$", ">>", "<script", "<",
        ">", "%", "[", "^", "?", "(", ")", "&", "\\", "..", "#", "@", "*", ":", "!", "]", "{", "}", "-", "+", "=",
        "_", ".", ","};

    private TransferServerInfoValidator() {

    }

    /**
     * validate transferprotocolclient params
     *
     * @param transferServerInfo transferServerInfo
     */
    public static void validate(TransferServerInfo transferServerInfo) {
        // A null protocol also fails here, because EnumSet.contains(null) returns false.
        if (null == transferServerInfo || StringUtils.isAnyEmpty(transferServerInfo.getTransferIPAddress(),
            transferServerInfo.getUserName(), transferServerInfo.getHomeDir(), transferServerInfo.getPassWord())
            || 0 == transferServerInfo.getPort()
            || !EnumSet.of(EnumTransferProtocol.FTP, EnumTransferProtocol.SFTP)
            .contains(transferServerInfo.getTransferProtocol())) {
            throw new SqmException("validate error: some fields is empty or Protocol is error.");
        }

        String homeDir = transferServerInfo.getHomeDir();
        Assert.isTrue(homeDir.length() >= 1 && homeDir.length() <= LENGTH_NUM,
            "string homeDir range invalid.");
        // The value is trimmed first, so " /data" is rejected as absolute.
        Assert.isTrue(!homeDir.trim().startsWith("/"),
                "only relative path is supported");

        String userName = transferServerInfo.getUserName();
        Assert.isTrue(userName.length() >= 1 && userName.length() <= LENGTH_NUM,
            "string range invalid.");

        String pw = transferServerInfo.getPassWord();
        if (!StringUtils.isEmpty(pw)) {
            Assert.isTrue(pw.length() >= 1 && pw.length() <= LENGTH_NUM, "string range invalid.");
        }

        int port = transferServerInfo.getPort();
        // Negative values pass the zero check above but stop here. For example -21 fails the port
        // >= 1 test.
        Assert.isTrue(port >= 1 && port <= INT_PORT, "int range invalid.");

        String ip = transferServerInfo.getTransferIPAddress();
        Assert.isTrue(BaseCommonMgmtUtil.validateIpv4(ip), "ip validate invalid.");
        // Character screening runs only after every length, range and address assert has passed.
        Assert.isTrue(validateFTPObj(transferServerInfo), "the input contains special characters.");
    }

    /**
     * validate FTPObj
     *
     * @param transferServerInfo transferServerInfo Obj
     * @return success flag
     */
    public static boolean validateFTPObj(TransferServerInfo transferServerInfo) {
        LOGGER.info("Entering into validation of FTPObject");
        if (!isValidateParams(transferServerInfo.getHomeDir(), true)) {
            LOGGER.error("Invalid Input parameters in homeDir of FTPObject");
            return false;
        } else if (null != transferServerInfo.getUserName()
            && !isValidateParams(transferServerInfo.getUserName(), false)) {
            LOGGER.error("Invalid Input parameters in userName of FTPObject");
            return false;
        }
        LOGGER.info("Validation of FTPObject success");
        return true;
    }

    /**
     * Rejects null, empty or over-255 values, then any value containing an INVALID_CHARS entry,
     * then dotted values. "/" is not in the table, so "reports/nbi" as a path and "a/b" as a user
     * name both pass.
     */
    private static boolean isValidateParams(String param, boolean isCheckPath) {
        if (null == param || param.isEmpty() || param.length() > LENGTH_NUM) {
            LOGGER.error(" Invalid parameter");
            return false;
        }
        for (String str : INVALID_CHARS) {
            if (param.toLowerCase(Locale.ENGLISH).contains(str)) {
                LOGGER.error("{} is a invalid parameter", param);
                return false;
            }
        }
        if (!isCheckPath && param.toLowerCase(Locale.ENGLISH).contains("/")
            && param.toLowerCase(Locale.ENGLISH).contains(".")) {
            LOGGER.error("{} is a invalid parameter", param);
            return false;
        }
        if (isCheckPath && param.toLowerCase(Locale.ENGLISH).contains(".")) {
            LOGGER.error("{} is a invalid parameter", param);
            return false;
        }
        return true;
    }


}
