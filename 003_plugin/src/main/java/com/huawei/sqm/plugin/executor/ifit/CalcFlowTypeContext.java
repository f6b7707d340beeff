/*
 * Holds the set of static flow keys that flow type calculation reads, with chainable Lombok
 * accessors.
 */
package com.huawei.sqm.plugin.executor.ifit;

import com.huawei.sqm.plugin.executor.ifit.vpn.vip.saticflow.StaticFlowKey;

import java.util.Set;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CalcFlowTypeContext {
    private Set<StaticFlowKey> allStaticFlows;
}
