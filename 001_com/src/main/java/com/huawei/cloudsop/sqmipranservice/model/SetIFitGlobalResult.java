package com.huawei.cloudsop.sqmipranservice.model;

import com.syberel.sqmipranservice.model.ResultInfo;

import lombok.Data;

@Data
public class SetIFitGlobalResult {
    private ResultInfo resultInfo;
}
