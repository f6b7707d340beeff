package com.huawei.sqm.network.y1731.ems;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the element manager's encoding class and field a model field corresponds to.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AsnAnnotation {
    /**
     * Encoding class.
     *
     * @return class name
     */
    String AsnClassName() default "";

    /**
     * Encoding field.
     *
     * @return field name
     */
    String AsnFieldName() default "";

    /**
     * Element class of a collection field in the encoding.
     *
     * @return class name
     */
    String AsnCollectionElementType() default "";

    /**
     * Element class of a collection field in the model.
     *
     * @return class name
     */
    String MOCollectionElementType() default "";
}
