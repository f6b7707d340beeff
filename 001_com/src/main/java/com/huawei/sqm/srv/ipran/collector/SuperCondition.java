/*
 * A Spring Condition that lets annotated beans register only when JudgeSceneUtil reports the super
 * scene, checked while the context is processed.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.syberel.ifit.util.JudgeSceneUtil;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

class SuperCondition implements Condition {
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        return JudgeSceneUtil.isSuper();
    }
}
