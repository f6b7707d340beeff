package com.syberel.sqmipranservice.model;

import java.util.Map;

import lombok.Data;

@Data
public class Record {
    private String alarmId;
    private Object clearUtc;
    private Object cleared;
    private Integer count;
    private Object csn;
    private Map<String,String> extParams;
    private Long firstOccurUtc;
    private Long latestOccurUtc;
    private String meCategory;
    private String meType;
    private Object moi;
    private Object nativeMoDn;
    private Integer reasonId;
    private Integer severity;
    private String userData;
}
