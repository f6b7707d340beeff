/*
 * Pairs an NE UUID with the nullable Boolean globalLoadBlcTnlGtpEn.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

@Data
public class GlobalAttributeCfg {
    private String neUuid;

    private Boolean globalLoadBlcTnlGtpEn;
}
