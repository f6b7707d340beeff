/*
 * Wraps a list of IfitResultPara; Jackson reads it from result-para or resultPara.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.syberel.sqmipranservice.model.IfitResultPara;

import java.util.List;

import lombok.Data;

@Data
public class IfitResultInfo {
    @JsonAlias("result-para")
    private List<IfitResultPara> resultPara;
}
