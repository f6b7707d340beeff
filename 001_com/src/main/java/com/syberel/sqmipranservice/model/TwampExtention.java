package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class TwampExtention {
    public enum CollectPeriodEnum {
        
    }

    public enum PacketSendIntervalEnum {
        
    }
}
