package com.huawei.cloudsop.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class SnmpTaskResp {
    private String errMsg;

    private List<Object> snmpOperResults;
}
