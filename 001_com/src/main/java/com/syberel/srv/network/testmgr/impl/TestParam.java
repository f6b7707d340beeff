/*
 * Bundles a test type, a TestVo and lists of tests, extensions and test ids. Lombok supplies a
 * five-argument constructor in field order, plus getters, equals, hashCode and toString; the final
 * fields get no setters.
 */
package com.syberel.srv.network.testmgr.impl;

import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.common.Test;
import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.network.vo.TestVo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TestParam {
    private final EnumTestType testType;
    private final TestVo vo;
    private final List<Test> testList;
    private final List<TestExt> extList;
    private final List<Long> testIdList;
}
