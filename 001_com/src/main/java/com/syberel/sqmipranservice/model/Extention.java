/*
 * Test settings: DSCP value, padding length and timeout, with the collect period and send interval
 * typed by TwampExtention's enums.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Extention {
    private TwampExtention.CollectPeriodEnum collectPeriod;
    private Integer dscpValue;
    private TwampExtention.PacketSendIntervalEnum packetSendInterval;
    private Integer paddingLength;
    private Integer timeout;
}
