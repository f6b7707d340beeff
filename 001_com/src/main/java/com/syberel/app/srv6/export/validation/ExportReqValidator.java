/*
 * Static guards for export requests that throw SqmException when a request cannot be used. A new
 * export must name one of four accepted data types, and file properties must be present.
 */
package com.syberel.app.srv6.export.validation;

import com.huawei.sqm.SqmException;
import com.syberel.sqmipranwebsite.model.FileProperties;
import com.syberel.sqmipranwebsite.model.PerfDataOlapV2Req;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExportReqValidator {
    private static final Logger LOG = LoggerFactory.getLogger(ExportReqValidator.class);
    /**
     * Accepted request types, matched exactly and case-sensitively.
     */
    private static final List<String> TYPE_COLL = Arrays.asList("2080", "TINYF_OLAP_MOBILECARRIER_SRV6_LINK_MIN5",
        "TINYF_OLAP_MOBILECARRIER_SRV6_LINK_MIN1", "tbl_data_res_5010_15");

    private ExportReqValidator() {
    }

    public static void valideNewExportRequest(PerfDataOlapV2Req req) {
        LOG.warn("Begin valideNewExportRequest");
        // A null request fails here, and so does a null type, because contains(null) is false for
        // this list.
        if (req == null || !TYPE_COLL.contains(req.getType())) {
            throw new SqmException("type is illegal.");
        }
        LOG.warn("End valideNewExportRequest");
    }


    public static void valideFileInfo(FileProperties fileInfo) {
        LOG.warn("Begin valideFileInfo");
        if (fileInfo == null) {
            throw new SqmException("fileInfo is null.");
        }
        LOG.warn("End valideFileInfo");
    }
}
