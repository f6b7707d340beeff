/*
 * One iFIT testcase: ID, alias, source and sink endpoints, service OAM parameters and extension
 * settings.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class IfitTestcase {
    private String aliasName;
    private IfitExtentionObject ifitExtention;
    private IfitTestcaseServiceOamParam serviceOamParam;
    private TestcaseEndpoint sinkEndpointIfit;
    private TestcaseEndpoint sourceEndpointIfit;
    private String testcaseId;
}
