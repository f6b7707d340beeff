package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class AutoMonitorInstanceRsp {
    private ResultInfo resultInfo;
    private Boolean allSuccess;
}
