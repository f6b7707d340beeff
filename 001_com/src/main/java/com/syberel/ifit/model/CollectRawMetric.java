/*
 * Lombok data bean pairing an id with an ExtendData value, with both constructors generated.
 */
package com.syberel.ifit.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 采集原始信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CollectRawMetric {
    private String id;
    private ExtendData extendData;
}
