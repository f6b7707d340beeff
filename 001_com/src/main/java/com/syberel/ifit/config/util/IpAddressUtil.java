/*
 * Builds network masks from prefix lengths and applies them to dotted IPv4 and colon IPv6 address
 * text to test whether two addresses are in the same network. Masks come as one long for IPv4 or
 * as per-group int arrays: 4 groups of 8 bits for IPv4, 8 groups of 16 bits for IPv6. Both forms
 * are built by shiftRightWithOne, which fills set bits downward from a leading 1. The masking
 * methods AND each parsed group with its mask group and rejoin the text, and the network checks
 * compare the two masked strings.
 */
package com.syberel.ifit.config.util;

import java.util.Arrays;
import java.util.Objects;

import org.springframework.util.StringUtils;

/**
 * 掩码计算工具
 */
public final class IpAddressUtil {

    /**
     * 每一组最大比特数
     */
    private static final int MAX_BIT_PER_IPV6_GROUP = 16;
    private static final int MAX_BIT_PER_IPV4_GROUP = 8;
    private static final int RADIX_HEX = 16;
    private static final int MAX_HEX_16_BIT = 65535;
    private static final int MAX_HEX_8_BIT = 255;
    private static final int MAX_BIT_IPV6 = 128;
    private static final int MAX_BIT_IPV4 = 32;
    private static final int HEAD_ONE_DEC_16_BIT = 32768;
    private static final int HEAD_ONE_DEC_8_BIT = 128;

    /** 默认掩码分组 */
    private static final int MASK_IPV6_MAX_GROUP = 8;
    private static final int MASK_IPV4_MAX_GROUP = 4;

    /**
     * Only bit 31 of the 32-bit IPv4 mask is set; the mask is built from this bit.
     */
    private static final long MASK_IPV4_1 = 0x80000000L;

    private IpAddressUtil() {
    }

    /**
     * 根据掩码位数创建Ipv4 掩码
     */
    public static long getIpV4Mask(int maskNum) {
        // A prefix outside 1..32 gives an all-zero mask.
        if (maskNum > MAX_BIT_IPV4 || maskNum <= 0) {
            return 0L;
        }
        // For example, maskNum 24 gives 0xFFFFFF00.
        return shiftRightWithOne(MASK_IPV4_1, maskNum);
    }

    /**
     * 从10000开始填充后面的每一个二进制位，并且加在原来上面
     */
    private static long shiftRightWithOne(long base, int shiftNum) {
        // Adds base>>1 through base>>(shiftNum-1) to base, giving shiftNum ones from the top bit
        // down. For example, base 128 with shiftNum 3 gives 128+64+32 = 224. A shiftNum of 1 or
        // less returns base unchanged.
        long result = base;
        for (int i = 1; i < shiftNum; i++) {
            result += base >> i;
        }
        return result;
    }

    /**
     * 获取IPv6分组掩码
     */
    public static int[] getSplitIpV6Mask(int maskNum) {
        return getSplitMask(maskNum, false);
    }

    public static int[] getSplitIpV4Mask(int maskNum) {
        return getSplitMask(maskNum, true);
    }


    private static int[] getSplitMask(int maskNum, boolean isIpV4) {
        final int maxGroup;
        final int maxBitNum;
        final int maxBitPerGroup;
        final long headOneNumInGroup;
        final int maxNumInGroup;
        if (isIpV4) {
            maxGroup = MASK_IPV4_MAX_GROUP;
            maxBitNum = MAX_BIT_IPV4;
            maxBitPerGroup = MAX_BIT_PER_IPV4_GROUP;
            headOneNumInGroup = HEAD_ONE_DEC_8_BIT;
            maxNumInGroup = MAX_HEX_8_BIT;
        } else {
            maxGroup = MASK_IPV6_MAX_GROUP;
            maxBitNum = MAX_BIT_IPV6;
            maxBitPerGroup = MAX_BIT_PER_IPV6_GROUP;
            headOneNumInGroup = HEAD_ONE_DEC_16_BIT;
            maxNumInGroup = MAX_HEX_16_BIT;
        }
        int[] maskArr = new int[maxGroup];
        int mask = maskNum;
        // Prefixes above 32 or 128 are clamped, so every group comes out full.
        if (mask >= maxBitNum) {
            mask = maxBitNum;
        }
        // Example: an IPv4 /20 gives 2 full groups of 255. The remaining 4 bits give 128+64+32+16
        // = 240, so the mask is [255, 255, 240, 0].
        int fullGroup = mask / maxBitPerGroup;
        for (int i = 0; i < fullGroup; i++) {
            maskArr[i] = maxNumInGroup;
        }
        // When every group is full (/32 or /128) there is no partial group, and writing
        // maskArr[fullGroup] would go past the end.
        if (fullGroup == maxGroup) {
            // 全1，返回
            return maskArr;
        }
        int reBitNum = mask % maxBitPerGroup;
        // 剩余位数为0时该组全0
        maskArr[fullGroup] = reBitNum == 0 ? 0 : (int) shiftRightWithOne(headOneNumInGroup, reBitNum);
        int emptyOffset = 2;
        for (int i = fullGroup + emptyOffset; i < maskArr.length; i++) {
            maskArr[i] = 0;
        }
        return maskArr;
    }

    public static boolean isSameIpv4Network(String ip1, String ip2, int maskNum) {
        return getMaskedIpV4(ip1, maskNum).equals(getMaskedIpV4(ip2, maskNum));
    }

    public static boolean isSameIpV6Network(String ip1, String ip2, int mask) {
        return getMaskedIpV6(ip1, mask).equals(getMaskedIpV6(ip2, mask));
    }

    public static String getMaskedIpV4(String ip, int maskNum) {
        int[] splitMask = getSplitIpV4Mask(maskNum);

        String[] splitIp = ip.split("\\.");
        for (int i = 0; i < splitIp.length; i++) {
            splitIp[i] = Objects.toString(Integer.parseInt(splitIp[i]) & splitMask[i]);
        }
        return String.join(".", splitIp);
    }

    /**
     * Empty groups, as left by "::", count as 0, and groups after the gap are matched to mask
     * groups counted from the end. Output is lowercase hex without leading zeros.
     */
    public static String getMaskedIpV6(String ip, int maskNum) {
        int[] splitMask = getSplitIpV6Mask(maskNum);
        String[] splitIp = ip.split(":");
        // gap is the first empty piece. "fe80::1" splits to ["fe80", "", "1"], so gap is 1. A
        // trailing "::" leaves no empty piece, because split drops trailing empty strings.
        int gap = Arrays.asList(splitIp).indexOf("");
        int shift = MASK_IPV6_MAX_GROUP - splitIp.length;
        for (int i = 0; i < splitIp.length; i++) {
            // Example: "2001:db8::1" at /64 splits into 4 pieces, so gap is 2 and shift is 4. The
            // "1" at index 3 uses mask group 7, which is 0. The result is "2001:db8:0:0".
            int maskIdx = (gap >= 0 && i > gap) ? i + shift : i;
            splitIp[i] = Integer.toHexString((Integer.parseInt(StringUtils.isEmpty(splitIp[i]) ? "0":splitIp[i], RADIX_HEX)
                    & splitMask[maskIdx]));
        }
        return String.join(":", splitIp);
    }
}
