package com.syberel.ifit.config.support;

import lombok.Data;

/**
 * One step of a configuration topology: its index and the service type it runs.
 */
@Data
public class CfgTopoStep {
    private Integer id;
    private String type;
}
