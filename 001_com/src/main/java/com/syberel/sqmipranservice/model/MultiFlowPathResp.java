package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class MultiFlowPathResp {
    private Object errMsg;
    private Object flowPaths;
    private Object status;
}
