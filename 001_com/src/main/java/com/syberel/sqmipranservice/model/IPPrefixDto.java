package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IPPrefixDto {
    private String ipaddress;
    private String mask;
    private Object whiteListName;
}
