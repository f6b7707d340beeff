package com.syberel.sqmipranservice.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class PayloadItem {
    private String localId;
    private Object localIp;
    private Object localPort;
    private Object remoteIp;
    private Object remotePort;
    private List<Map<String,String>> srcDevices;
    private List<Map<String,String>> targetAdds;
    private Object testExt;
    private String targetDeviceType;
}
