package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class InvSyncReq {
    private Object owner;
    private Object syncResType;
}
