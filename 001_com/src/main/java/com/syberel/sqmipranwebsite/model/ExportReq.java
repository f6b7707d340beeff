/*
 * Export request that pairs a PerfDataOlapV2Req query with FileProperties. It is the body of
 * crtExportTask.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class ExportReq {
    private PerfDataOlapV2Req olapExportReq;

    private FileProperties fileProperties;
}
