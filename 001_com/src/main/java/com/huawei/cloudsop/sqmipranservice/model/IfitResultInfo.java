package com.huawei.cloudsop.sqmipranservice.model;

import com.syberel.sqmipranservice.model.IfitResultPara;

import java.util.List;

import lombok.Data;

@Data
public class IfitResultInfo {
    private List<IfitResultPara> resultPara;
}
