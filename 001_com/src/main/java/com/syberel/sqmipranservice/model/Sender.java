package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Sender {
    private String aliasName;
    private Extention extention;
    private Object reflectorIpAddr;
    private Object reflectorPort;
    private Object senderEndpoint;
    private Object senderIpAddr;
    private Object senderPort;
}
