package com.syberel.app.topo.vo;

import com.huawei.sqm.common.EnumTestType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Quality indicator of a path: the test type and the test result (JSON) it comes from.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Indicator {
    private EnumTestType testType;
    private String result;
}
