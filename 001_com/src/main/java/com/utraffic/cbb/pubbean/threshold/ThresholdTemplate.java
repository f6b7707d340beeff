/*
 * Data bean for an alarm threshold template, holding its id and its name.
 */
package com.utraffic.cbb.pubbean.threshold;

import lombok.Data;

/**
 * Alarm threshold template.
 */
@Data
public class ThresholdTemplate {
    private String templateId;
    private String templateName;
}
