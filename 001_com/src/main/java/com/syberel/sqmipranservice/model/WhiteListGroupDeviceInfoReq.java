package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class WhiteListGroupDeviceInfoReq {
    private Object devIds;
    private Object feature;
}
