package com.huawei.sqm.persistence;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Chooses how an enum property is stored. Enum properties without it are stored by ordinal.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface SqmEnumerated {
    /**
     * Storage form.
     *
     * @return storage form
     */
    SqmEnumType value() default SqmEnumType.ORDINAL;
}
