package com.huawei.sqm.plugin.executor.inv;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * interface index
 *
 */
@Data
@EqualsAndHashCode
@ToString
public class IFIndex {

    /**
     * ne id
     */
    private final String neId;

    /**
     * interface index
     */
    private final long index;

    /**
     * parent interface index
     */
    @EqualsAndHashCode.Exclude
    private IFIndex parent;
}
