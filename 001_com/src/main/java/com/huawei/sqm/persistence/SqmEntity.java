package com.huawei.sqm.persistence;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances GenericDao stores in a table of their own. The table is named
 * after the class (see com.huawei.sqm.platform.persist.genericdao.EntityMapping).
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SqmEntity {
    /**
     * Table name; empty means the class's simple name.
     *
     * @return table name
     */
    String table() default "";
}
