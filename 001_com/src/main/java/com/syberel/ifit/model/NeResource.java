/*
 * Groups the raw metric items to be collected under one resource type.
 */
package com.syberel.ifit.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定性能指标实际要采集的raw指标
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NeResource {
    /**
     * 本次采集流程的指标资源类型
     */
    private String neResourceType = null;
    /**
     * 指标item列表
     */
    private List<NeResourceItem> neResourceValues = new ArrayList<>();

    /**
     * Appends in call order and keeps duplicates; the list must be non-null, which holds after the
     * no-argument constructor but not if null was passed to the all-arguments one.
     */
    public void addNeResourceItem(NeResourceItem neResourceItem) {
        this.neResourceValues.add(neResourceItem);
    }
}
