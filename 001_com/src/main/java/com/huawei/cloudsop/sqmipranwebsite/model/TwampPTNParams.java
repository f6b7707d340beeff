/*
 * Parameters of a PTN test: nickname, sender type, period and threshold template id. Unlike
 * TwampNEParams, its sender types include BIGFLOW but not THIRDPART. The period names are the same
 * in both.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class TwampPTNParams {
    public enum SenderTypeEnum {
        BIGFLOW,
        CONTINUAL,
        ONDEMAND
    }

    public enum TwampPeriodEnum {
        INTERVAL100MS,
        INTERVAL1S,
        INTERVAL30S,
        NA,
        ZERO_POINT_ONE
    }

    private String nickName;

    private SenderTypeEnum senderType;

    private TwampPeriodEnum twampPeriod;

    private String thresholdTemplateId;
}
