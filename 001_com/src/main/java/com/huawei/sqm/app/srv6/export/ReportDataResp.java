/*
 * One page of report data: a total count, column headers, rows whose cells are byte arrays, and a
 * status text, with Lombok generating the accessors.
 */
package com.huawei.sqm.app.srv6.export;

import java.util.List;

import lombok.Data;

/**
 * srv 报告page bean
 *
 */
@Data
public class ReportDataResp {
    private long total;
    private List<String> header;
    private List<List<byte[]>> datas;
    private String statusinfo;
}
