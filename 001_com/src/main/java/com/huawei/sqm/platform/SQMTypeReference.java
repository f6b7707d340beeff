package com.huawei.sqm.platform;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * A Jackson type reference whose type argument is read from the declaration site's generic
 * signature only when subclassed; created with {@code new SQMTypeReference<>()} it stands for
 * the plain JSON form (maps and lists).
 *
 * @param <T> target type
 */
public class SQMTypeReference<T> extends TypeReference<T> {
}
