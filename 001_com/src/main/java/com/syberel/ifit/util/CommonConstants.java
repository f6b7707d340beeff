/*
 * Holds shared string constants: a digits-only pattern, network and domain type tokens, a scale
 * label and two instance-existence messages.
 */
package com.syberel.ifit.util;

/**
 * Common Constants
 *
 */
public final class CommonConstants {

    /**
     * When applied to a whole string, this needs at least one ASCII digit and allows nothing else,
     * so "12a" and "" both fail.
     */
    public static final String REGEX_ONLY_DIGITAL = "[0-9]+";

    public static final String PTN = "ptn";

    public static final String IPRAN = "ipran";

    public static final String IP = "IP";

    public static final String IDN_PTN = "5GIDN.PTN";

    public static final String IDN_5G = "5G";

    public static final String VPN = "VPN";

    public static final String ALL = "ALL";

    public static final String ANALYZER_SCALE_80K = "80K";

    /**
     *  instance already exists
     */
    public static final String INSTANCE_ALREADY_EXIST = "The instance already exists";

    /**
     * instance not exist
     */
    public static final String INSTANCE_NOT_EXIST = "instance does not exist";

    private CommonConstants() {

    }

}
