/*
 * Local and remote addresses and ports of a payload, with source devices and target addresses as
 * string maps. testExt starts as an empty map rather than null.
 */
package com.syberel.sqmipranservice.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class PayloadItem {
    private String localId;
    private String localIp;
    private Integer localPort;
    private String remoteIp;
    private Integer remotePort;
    private List<Map<String, String>> srcDevices;
    private List<Map<String, String>> targetAdds;
    private Map<String, String> testExt = new HashMap<>();
    private String targetDeviceType;
}
