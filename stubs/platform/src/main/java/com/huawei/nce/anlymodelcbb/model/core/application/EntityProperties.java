/*
 * Reads the properties of the analytics model's entities for the queries of EntityAppService: a bean property
 * (getter; when it is null, a key of the same name in the entity's free properties) or a key of the free
 * properties, matched without regard to case; "Type." prefixes, the "MobileCarrier_" prefix and underscores are
 * ignored, and res_ins_id names the id.
 */
package com.huawei.nce.anlymodelcbb.model.core.application;

import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Config;
import com.huawei.nce.anlymodelcbb.model.core.domain.model.base.Measurable;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class EntityProperties {
    private static final Map<Class<?>, Map<String, PropertyDescriptor>> DESCRIPTORS = new ConcurrentHashMap<>();

    private EntityProperties() {
    }

    static String normalize(String name) {
        String n = name == null ? "" : name;
        int dot = n.lastIndexOf('.');
        if (dot >= 0) {
            n = n.substring(dot + 1);
        }
        n = n.toLowerCase(Locale.ROOT);
        if (n.startsWith("mobilecarrier_")) {
            n = n.substring("mobilecarrier_".length());
        }
        n = n.replace("_", "");
        if ("resinsid".equals(n)) {
            n = "id";
        }
        return n;
    }

    private static Map<String, PropertyDescriptor> descriptors(Class<?> type) {
        return DESCRIPTORS.computeIfAbsent(type, t -> {
            Map<String, PropertyDescriptor> map = new LinkedHashMap<>();
            try {
                for (PropertyDescriptor pd : Introspector.getBeanInfo(t).getPropertyDescriptors()) {
                    if (pd.getReadMethod() != null && !"class".equals(pd.getName())
                        && !"configs".equals(pd.getName()) && !"configList".equals(pd.getName())
                        && !"measurable".equals(pd.getName()) && !"properties".equals(pd.getName())) {
                        map.putIfAbsent(normalize(pd.getName()), pd);
                    }
                }
            } catch (IntrospectionException e) {
                throw new IllegalStateException(e);
            }
            return map;
        });
    }

    /**
     * Whether the object has the property.
     *
     * @param object an entity or a configuration
     * @param name the property
     * @return the answer
     */
    static boolean has(Object object, String name) {
        String key = normalize(name);
        if (descriptors(object.getClass()).containsKey(key)) {
            return true;
        }
        if (object instanceof Measurable) {
            for (String own : ((Measurable) object).getProperties().keySet()) {
                if (normalize(own).equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The value of a property.
     *
     * @param object an entity or a configuration
     * @param name the property
     * @return the value, null when absent
     */
    static Object get(Object object, String name) {
        String key = normalize(name);
        PropertyDescriptor pd = descriptors(object.getClass()).get(key);
        if (pd != null) {
            try {
                Object value = pd.getReadMethod().invoke(object);
                if (value != null || !(object instanceof Measurable)) {
                    return value;
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                return null;
            }
        }
        if (object instanceof Measurable) {
            for (Map.Entry<String, Object> own : ((Measurable) object).getProperties().entrySet()) {
                if (normalize(own.getKey()).equals(key)) {
                    return own.getValue();
                }
            }
        }
        return null;
    }

    /**
     * All simple properties of an entity as an inventory row (bean properties, then free properties).
     *
     * @param entity the entity
     * @return property name to value
     */
    static Map<String, Object> row(Measurable entity) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (PropertyDescriptor pd : descriptors(entity.getClass()).values()) {
            Class<?> type = pd.getPropertyType();
            if (type != null && (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == String.class
                || type == Boolean.class || type.isEnum())) {
                row.put(pd.getName(), get(entity, pd.getName()));
            }
        }
        row.putAll(entity.getProperties());
        return row;
    }

    /**
     * Whether a configuration is of the class named (simple or full name).
     *
     * @param config the configuration
     * @param configName the class name
     * @return the answer
     */
    static boolean isConfig(Config config, String configName) {
        return config != null && configName != null && (config.getClass().getSimpleName().equals(configName)
            || config.getClass().getName().equals(configName));
    }
}
