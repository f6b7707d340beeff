/*
 * Lombok holder pairing a threshold template id with its name.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class ThresholdTemplate {
    private String templateId;

    private String templateName;
}
