/*
 * A resource with its id, reporting period, extension data and the report protocol, GRPC or UDP.
 */
package com.syberel.sqmipranservice.model;

import java.util.Map;

import lombok.Data;

@Data
public class ResourceInfo {
    private DataReportProtocolEnum dataReportProtocol;
    private Map<String, String> extendData;
    private Integer period;
    private String resId;

    public enum DataReportProtocolEnum {
        GRPC,
        UDP;
    }
}
