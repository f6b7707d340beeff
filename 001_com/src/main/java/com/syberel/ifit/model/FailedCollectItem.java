/*
 * Records one failed collection: the NeModel and NeResource involved, the raw metrics being
 * collected, and why it failed.
 */
package com.syberel.ifit.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.compress.utils.Lists;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FailedCollectItem {

    private NeModel neModel;
    private NeResource neResource;
    /**
     * Starts as an empty list, so it is non-null until a setter replaces it.
     */
    private List<CollectRawMetric> collectItems = Lists.newArrayList();
    private String failedReason;

}
