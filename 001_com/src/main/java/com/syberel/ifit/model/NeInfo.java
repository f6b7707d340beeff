package com.syberel.ifit.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 网元信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NeInfo {
    /**
     * 厂商名称
     */
    private String neVendor;
    /**
     * 网元类型
     */
    private String neType;
    /**
     * 网元版本
     */
    private String neVersion;
}
