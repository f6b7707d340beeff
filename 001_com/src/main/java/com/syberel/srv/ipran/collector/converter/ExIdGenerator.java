/*
 * Derives exchange ids from id values. Each value is rendered with Objects.toString, with null
 * rendered as an empty string. Several values are joined with $, and the resulting string is
 * passed to IDGenProxy.getBase64ExidString.
 */
package com.syberel.srv.ipran.collector.converter;

import com.google.common.collect.Lists;
import com.huawei.nce.analyzer.util.Assert;
import com.huawei.nce.anly.inv.cbb.IDGenProxy;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * 生成交换id
 */
public final class ExIdGenerator {
    private ExIdGenerator() {
    }

    /**
     * 由id生成交换id，没有用$分割其他id
     *
     * @param id 对象的id
     * @return 生成的交换id
     */
    static String generate(Object id) {
        // A null id gives the same exchange id as an empty string.
        return IDGenProxy.getBase64ExidString(Objects.toString(id, ""));
    }

    /**
     * 由几个id生成交换id，用$分割
     *
     * @param idValues id的集合
     * @return 生成的交换id
     */
    static String generate(List<?> idValues) {
        // A null or empty list fails this assertion instead of producing an exchange id.
        Assert.notEmpty(idValues, "idValues can't be empty.");
        // For example, [a, null, 7] joins to a$$7, and a one-element list [a] joins to a, which
        // matches generate(Object) for a.
        StringJoiner joiner = new StringJoiner("$");
        for (Object idValue : idValues) {
            joiner.add(Objects.toString(idValue, ""));
        }
        return IDGenProxy.getBase64ExidString(joiner.toString());
    }

    /**
     * 由多个id生成多个交换id
     * @param idValuesCollection 多个id/多个混合id/混合多个id，集合
     * @return 生成的多个交换id
     */
    static List<String> generate(Collection<List<?>> idValuesCollection) {
        // Keeps the collection's iteration order, one exchange id per inner list, so results line
        // up with the input by position.
        List<String> exIds = Lists.newArrayListWithExpectedSize(idValuesCollection.size());
        for (List<?> idValues : idValuesCollection) {
            exIds.add(generate(idValues));
        }
        return exIds;
    }
}
