/*
 * Four constants each store a fixed integer code from 1 to 4; the codes are explicit, not
 * ordinals, so reordering keeps them.
 */
package com.syberel.ifit.config.pool.model;

public enum FlowLearningModelEnum {
    SRC_MASK_DST_EXACT(1),

    SRC_MASK_DST_MASK(2),

    SRC_EXACT_DST_EXACT(3),

    SRC_EXACT_DST_MASK(4);

    private final int flowLearningModel;

    FlowLearningModelEnum(int flowLearningModel) {
        this.flowLearningModel = flowLearningModel;
    }

    public int getFlowLearningModel() {
        return flowLearningModel;
    }
}
