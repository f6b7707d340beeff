package com.utraffic.mbbcbb.common.utils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.utraffic.cbb.common.util.JsonUtil;

/**
 * Reads JSON into a class or into a generic class with the given type arguments, e.g.
 * {@code fromJson(json, ProxyResult.class, A.class, B.class)} reads a {@code ProxyResult<A, B>}.
 */
public final class TypeReferenceUtil {
    private TypeReferenceUtil() {
    }

    /**
     * json to object
     *
     * @param json json
     * @param rawClass class
     * @param typeArguments type arguments of the class, none for a plain class
     * @param <T> type
     * @return object, null for an empty json
     */
    public static <T> T fromJson(String json, Class<?> rawClass, Class<?>... typeArguments) {
        TypeFactory typeFactory = JsonUtil.getMapper().getTypeFactory();
        JavaType type = typeArguments.length == 0 ? typeFactory.constructType(rawClass)
            : typeFactory.constructParametricType(rawClass, typeArguments);
        return JsonUtil.fromJson(json, type);
    }
}
