/*
 * Collects shared literal values for static flows: a per-packet delay switch text with two index
 * codes, inclusive VLAN and DSCP bounds, zero markers for port and protocol, and expected response
 * texts.
 */
package com.syberel.ifit.model.staticflow;

public final class StaticFlowConstants {
    private StaticFlowConstants(){ }

    public static final String ENABLE_PER_PACKET_DELAY = "true";
    public static final int ENABLE_PER_PACKET_DELAY_INDEX = 1;
    public static final int DISABLE_PER_PACKET_DELAY_INDEX = 2;

    public static final int INVALID_PORT = 0;
    public static final int INVALID_PROTOCOL = 0;
    public static final int VLAN_MIN = 0;
    /**
     * 4095 is the largest 12-bit VLAN ID and 63 the largest 6-bit DSCP value, so each range spans
     * its full field.
     */
    public static final int VLAN_MAX = 4095;
    public static final int DSCP_MIN = 0;
    public static final int DSCP_MAX = 63;

    public static final String SUCCESS_FROM_NEMGR = "Success";
    public static final String INSTANCE_ALREADY_EXIST = "The instance already exists";
    public static final String INSTANCE_NOT_EXIST = "instance does not exist";

}
