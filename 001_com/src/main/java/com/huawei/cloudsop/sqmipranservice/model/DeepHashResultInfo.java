/*
 * Wraps a list of DeepHashResultPara, read from result-para or resultPara.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.util.List;

import lombok.Data;

@Data
public class DeepHashResultInfo {
    @JsonAlias("result-para")
    private List<DeepHashResultPara> resultPara;
}
