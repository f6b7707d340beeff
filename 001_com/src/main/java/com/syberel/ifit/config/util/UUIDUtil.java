/*
 * Computes a lowercase hex SHA-256 digest of joined strings and works out network prefixes.
 * ipSubnet masks a dotted IPv4 address bit by bit, and ipv6Subnet passes IPv6 addresses to
 * AddressOperateUtils. The class holds only constants and cannot be instantiated.
 */
package com.syberel.ifit.config.util;

import com.huawei.baize.web.base.ipaddress.AddressOperateUtils;

import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * description ：用于生成UUID的工具类
 */
public final class UUIDUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(UUIDUtil.class);

    private static final int RADIX = 16;
    private static final int HASH_OFFSET = 0x00FF;
    private static final int INITIAL_OFFSET = 7;
    private static final int BYTE_RANGE = 8;
    private static final int BIN_RADIX = 2;
    private static final int MAX_BYTES = 3;

    private UUIDUtil() {

    }

    /**
     * genUUID 用于生成UUID的工具类
     * @param args args
     * @return String
     */
    public static String genUUID(String[] args) {
        // Blank and null entries are overwritten with empty text in the caller's own array, so
        // String.join never writes "null" for them.
        for (int i = 0; i < args.length; i++) {
            if (StringUtils.isBlank(args[i])) {
                args[i] = "";
            }
        }
        // Parts are joined with no separator, so {"ab","c"} and {"a","bc"} give the same digest.
        String str = String.join("", args);
        try {
            byte[] strByte = str.getBytes(StandardCharsets.UTF_8);
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(strByte);
            byte[] hash = md.digest();
            StringBuffer outStrBuf = new StringBuffer(32);
            // Each of the 32 digest bytes becomes two hex digits, 64 characters in all. Masking
            // with 0x00FF turns a negative byte such as -1 into 255 ("ff"), and values under 16
            // get a leading zero, so 10 becomes "0a".
            for (byte byteHash : hash) {
                int v = byteHash & HASH_OFFSET;
                if (v < RADIX) {
                    outStrBuf.append('0');
                }
                outStrBuf.append(Integer.toString(v, RADIX).toLowerCase(Locale.getDefault()));
            }
            return outStrBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("UUIDUtil.genUUID error.", e);
            return "";
        }
    }


    /**
     * 掩码计算器
     *
     * @param ip   ip地址
     * @param mask 位数
     */
    public static String ipSubnet(String ip, int mask) {
        String[] ipBytes = ip.split("\\.");
        int count = 0;
        StringBuilder builder = new StringBuilder();
        StringBuilder byteBuilder = new StringBuilder();
        for (int i = 0; i < ipBytes.length; i++) {
            Integer curByte = Integer.parseInt(ipBytes[i]);
            // p moves from the 128 bit toward 1 only while bits are still kept; once count reaches
            // mask, every remaining bit is written as 0.
            int p = 1 << INITIAL_OFFSET;
            for (int j = 0; j < BYTE_RANGE; j++) {
                if (count < mask) {
                    if ((curByte & p) == p) {
                        byteBuilder.append('1');
                    } else {
                        byteBuilder.append('0');
                    }
                    count++;
                    p >>= 1;
                } else {
                    byteBuilder.append('0');
                }
            }
            builder.append(Integer.parseInt(byteBuilder.toString(), BIN_RADIX));
            byteBuilder.delete(0, byteBuilder.length());
            if (i < MAX_BYTES) {
                builder.append('.');
            }

        }
        return builder.toString();
    }

    /**
     * ipv6Subnet
     * @param ipv6 ipv6
     * @return ipv6
     */
    public static String ipv6Subnet(String ipv6) {
        try {
            // On UnknownHostException the input is logged and returned unchanged instead of a
            // prefix.
            return AddressOperateUtils.getPrefixFromIpv6(ipv6);
        } catch (UnknownHostException e) {
            LOGGER.error("[ipv6Subnet] getPrefixFromIpv6 error ");
        }
        return ipv6;
    }

}
