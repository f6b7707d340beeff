package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitTestcase {
    private String aliasName;
    private Object ifitExtention;
    private TwampTestcaseServiceOamParam serviceOamParam;
    private Object sinkEndpointIfit;
    private Object sourceEndpointIfit;
    private String testcaseId;
}
