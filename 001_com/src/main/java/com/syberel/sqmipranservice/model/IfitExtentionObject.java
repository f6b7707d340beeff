package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitExtentionObject {
    public enum AddressFamilyEnum {
        ipv4,
        ipv6;
    }
}
