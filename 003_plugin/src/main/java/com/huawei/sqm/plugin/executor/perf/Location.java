/*
 * Pairs an interface index with a tunnel interface index; Lombok supplies the accessors and an
 * all-fields constructor.
 */
package com.huawei.sqm.plugin.executor.perf;

import com.huawei.sqm.plugin.executor.inv.IFIndex;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 记录接口索引和隧道接口索引
 */
@Data
@AllArgsConstructor
public class Location {
    IFIndex ifIndex;

    long tunnelIfIndex;
}
