package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class EthernetSpecDTO {
    private Object accessType;
    private Object accessVlanValue;
}
