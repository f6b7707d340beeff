// Stands for the analytics engine's plugin API: marks a field the engine fills with an input or output of the stage.
package com.huawei.cloudsop.odaehelper.plugin.stage.annotation;

import com.huawei.cloudsop.odaehelper.plugin.stage.PortType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Port {
    /**
     * Port name; "*" with type MAP takes every input, keyed by its name.
     */
    String name();

    PortType type() default PortType.SINGLE;
}
