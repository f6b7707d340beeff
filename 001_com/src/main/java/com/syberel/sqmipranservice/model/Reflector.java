package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Reflector {
    private Object reflectorEndpoint;
    private Object reflectorIpAddr;
    private Object reflectorPort;
}
