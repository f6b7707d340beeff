package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Y1731Testcase {
    private String aliasName;
    private TwampTestcaseServiceOamParam serviceOamParam;
    private Object sinkEndpoint1731;
    private Object sourceEndpoint1731;
    private String testcaseId;
}
