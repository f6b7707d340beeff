package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Extention {
    private CollectPeriodEnum collectPeriod;
    private Object dscpValue;
    private Object packetSendInterval;
    private Object paddingLength;
    private Object timeout;
}
