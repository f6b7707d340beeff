package com.huawei.sqm.platform.persist.genericdao;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.sqm.persistence.SqmEntity;
import com.huawei.sqm.persistence.SqmEnumType;
import com.huawei.sqm.persistence.SqmEnumerated;
import com.huawei.sqm.persistence.SqmId;
import com.huawei.sqm.persistence.SqmTransient;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one rule that maps an entity class to its table and its properties to columns:
 * <ul>
 * <li>table: the class's simple name in upper case (TwampTest: TWAMPTEST), or
 * {@code @SqmEntity(table=...)} where given;</li>
 * <li>columns: every field of the class and its superclasses that is neither static, nor
 * {@code transient}, nor {@link SqmTransient}; the column is the field name in upper case
 * (srcDeviceId: SRCDEVICEID); a field of a subclass hides one of the same name above it;</li>
 * <li>the field {@code id} (or the field marked {@link SqmId}) is the key; GenericDao gives an
 * entity whose key is 0 or null the next free key of its table;</li>
 * <li>stored forms: an enum as its ordinal (INT) or, with {@code @SqmEnumerated(STRING)}, its
 * constant name (VARCHAR); java.util.Date as TIMESTAMP; numbers, booleans and strings as they
 * are; a type with a static {@code valueOf(String)} (IPAddress) as its text; any other type
 * (lists, maps, beans) as JSON text (VARCHAR / CLOB).</li>
 * </ul>
 */
public final class EntityMapping {
    private static final Map<Class<?>, EntityMapping> CACHE = new ConcurrentHashMap<>();

    private static final ObjectMapper JSON = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Class<?> entityClass;

    private final String tableName;

    private final Map<String, Property> properties;

    private final Property idProperty;

    private EntityMapping(Class<?> entityClass) {
        this.entityClass = entityClass;
        SqmEntity entity = entityClass.getAnnotation(SqmEntity.class);
        this.tableName = entity != null && !entity.table().isEmpty()
            ? entity.table().toUpperCase(Locale.ROOT)
            : entityClass.getSimpleName().toUpperCase(Locale.ROOT);
        Map<String, Property> props = new LinkedHashMap<>();
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(c);
        }
        Collections.reverse(hierarchy);
        for (Class<?> c : hierarchy) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                    || f.isAnnotationPresent(SqmTransient.class)) {
                    props.remove(f.getName());
                    continue;
                }
                f.setAccessible(true);
                props.put(f.getName(), new Property(f));
            }
        }
        this.properties = Collections.unmodifiableMap(props);
        Property key = props.get("id");
        for (Property p : props.values()) {
            if (p.field.isAnnotationPresent(SqmId.class)) {
                key = p;
            }
        }
        this.idProperty = key;
    }

    /**
     * The mapping of an entity class.
     *
     * @param entityClass entity class
     * @return its mapping
     */
    public static EntityMapping of(Class<?> entityClass) {
        return CACHE.computeIfAbsent(entityClass, EntityMapping::new);
    }

    /**
     * The table of an entity class.
     *
     * @param entityClass entity class
     * @return table name
     */
    public static String tableName(Class<?> entityClass) {
        return of(entityClass).getTableName();
    }

    /**
     * The column of a property.
     *
     * @param propertyName property name
     * @return column name
     */
    public static String columnName(String propertyName) {
        return propertyName.toUpperCase(Locale.ROOT);
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, Property> getProperties() {
        return properties;
    }

    public Property getIdProperty() {
        return idProperty;
    }

    /**
     * The stored property of a name.
     *
     * @param propertyName property name
     * @return the property
     * @throws IllegalArgumentException when the entity has no such stored property (in any case)
     */
    public Property property(String propertyName) {
        Property p = properties.get(propertyName);
        if (p == null) {
            // Stored names are matched regardless of case, as the columns are.
            p = properties.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(propertyName))
                .map(Map.Entry::getValue).findFirst().orElse(null);
        }
        if (p == null) {
            throw new IllegalArgumentException(
                "No stored property " + propertyName + " in " + entityClass.getName());
        }
        return p;
    }

    /**
     * One stored field.
     */
    public static final class Property {
        private final Field field;

        private final String column;

        private final boolean enumByName;

        Property(Field field) {
            this.field = field;
            this.column = columnName(field.getName());
            SqmEnumerated enumerated = field.getAnnotation(SqmEnumerated.class);
            this.enumByName = enumerated != null && enumerated.value() == SqmEnumType.STRING;
        }

        public String getName() {
            return field.getName();
        }

        public String getColumn() {
            return column;
        }

        public Class<?> getType() {
            return field.getType();
        }

        /**
         * The property's value of an entity, in stored form.
         *
         * @param entity entity
         * @return stored value
         */
        public Object readStored(Object entity) {
            try {
                return toStored(field.get(entity));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Raw field value.
         *
         * @param entity entity
         * @return value
         */
        public Object get(Object entity) {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Sets the field from a value as JDBC gave it.
         *
         * @param entity entity
         * @param dbValue stored value
         */
        public void writeStored(Object entity, Object dbValue) {
            Object value = fromStored(dbValue);
            if (value == null && field.getType().isPrimitive()) {
                return;
            }
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * A criterion or field value in stored form.
         *
         * @param value value in the property's type, or already stored
         * @return stored value
         */
        public Object toStored(Object value) {
            if (value == null) {
                return null;
            }
            if (value instanceof Enum) {
                Enum<?> e = (Enum<?>) value;
                return enumByName ? e.name() : Integer.valueOf(e.ordinal());
            }
            if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character) {
                return value instanceof Character ? value.toString() : value;
            }
            if (value instanceof Date) {
                return new java.sql.Timestamp(((Date) value).getTime());
            }
            if (valueOfMethod(value.getClass()) != null) {
                return value.toString();
            }
            try {
                return JSON.writeValueAsString(value);
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot store " + field.getName(), e);
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private Object fromStored(Object dbValue) {
            Object v = dbValue instanceof Clob ? clobText((Clob) dbValue) : dbValue;
            if (v == null) {
                return null;
            }
            Class<?> type = field.getType();
            if (type.isInstance(v) && !(v instanceof Date && type == Date.class)) {
                return v;
            }
            if (type.isEnum()) {
                Object[] constants = type.getEnumConstants();
                if (v instanceof Number) {
                    return constants[((Number) v).intValue()];
                }
                String text = v.toString();
                if (text.matches("\\d+")) {
                    return constants[Integer.parseInt(text)];
                }
                return Enum.valueOf((Class) type, text);
            }
            if (type == String.class) {
                return v.toString();
            }
            if (type == long.class || type == Long.class) {
                return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
            }
            if (type == int.class || type == Integer.class) {
                return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString());
            }
            if (type == short.class || type == Short.class) {
                return v instanceof Number ? ((Number) v).shortValue() : Short.valueOf(v.toString());
            }
            if (type == byte.class || type == Byte.class) {
                return v instanceof Number ? ((Number) v).byteValue() : Byte.valueOf(v.toString());
            }
            if (type == double.class || type == Double.class) {
                return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(v.toString());
            }
            if (type == float.class || type == Float.class) {
                return v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(v.toString());
            }
            if (type == boolean.class || type == Boolean.class) {
                return v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.valueOf(v.toString());
            }
            if (type == char.class || type == Character.class) {
                String text = v.toString();
                return text.isEmpty() ? null : text.charAt(0);
            }
            if (type == BigDecimal.class) {
                return new BigDecimal(v.toString());
            }
            if (type == BigInteger.class) {
                return new BigInteger(v.toString());
            }
            if (Date.class.isAssignableFrom(type)) {
                if (v instanceof Date) {
                    return new Date(((Date) v).getTime());
                }
                if (v instanceof Number) {
                    return new Date(((Number) v).longValue());
                }
                if (v instanceof java.time.temporal.TemporalAccessor) {
                    return java.sql.Timestamp.valueOf(java.time.LocalDateTime.from(
                        (java.time.temporal.TemporalAccessor) v));
                }
            }
            Method valueOf = valueOfMethod(type);
            if (valueOf != null) {
                try {
                    return valueOf.invoke(null, v.toString());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot read " + field.getName(), e);
                }
            }
            try {
                JavaType javaType = JSON.getTypeFactory().constructType(field.getGenericType());
                return JSON.readValue(v.toString(), javaType);
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot read " + field.getName(), e);
            }
        }
    }

    private static Method valueOfMethod(Class<?> type) {
        try {
            Method m = type.getMethod("valueOf", String.class);
            return Modifier.isStatic(m.getModifiers()) && type.isAssignableFrom(m.getReturnType()) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String clobText(Clob clob) {
        try (Reader r = clob.getCharacterStream()) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n = r.read(buf); n >= 0; n = r.read(buf)) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException | SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
