package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class TestCaseMessage {
    private FormatEnum format;
    private MethodEnum method;
    private String payload;
    private String url;
    private Object values;

    public enum FormatEnum {
        
    }

    public enum MethodEnum {
        
    }
}
