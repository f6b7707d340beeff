/*
 * Batches several GlobalAttributeCfgInput entries in one input list.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class GlobalAttributeCfgMulti {
    private List<GlobalAttributeCfgInput> input;
}
