/*
 * Deploy state of one configuration step on one node; equality and hashing use only nodeRssUuid
 * and stepCfgType.
 */
package com.syberel.ifit.config.persistence.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class NodeStepCfgStateEntity {
    @NonNull
    private String nodeId;
    private String nodeNativeId;
    /**
     * Two entries for the same node and step type are equal even when their states differ.
     */
    @EqualsAndHashCode.Include
    private String nodeRssUuid;
    @NonNull
    @EqualsAndHashCode.Include
    private String stepCfgType;
    private long updateTime;
    @NonNull
    private String deployState;
    @NonNull
    private String deployStateMsg;
    private int sequenceNum;
    private String collecorTaskId;
}
