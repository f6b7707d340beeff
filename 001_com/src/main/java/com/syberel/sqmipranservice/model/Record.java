/*
 * One alarm record: alarm id, cleared flag and clear time, occurrence count and first and latest
 * times, managed object names and categories, reason, severity, extension parameters and user
 * data.
 */
package com.syberel.sqmipranservice.model;

import java.util.Map;

import lombok.Data;

@Data
public class Record {
    private String alarmId;
    private Long clearUtc;
    private Integer cleared;
    private Integer count;
    private Long csn;
    private Map<String, String> extParams;
    private Long firstOccurUtc;
    private Long latestOccurUtc;
    private String meCategory;
    private String meType;
    private String moi;
    private String nativeMoDn;
    private Integer reasonId;
    private Integer severity;
    private String userData;
}
