/*
 * Pairs an operMask list of strings with one GlobalAttributeCfg.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class GlobalAttributeCfgInput {
    private List<String> operMask;

    private GlobalAttributeCfg globalCfg;
}
