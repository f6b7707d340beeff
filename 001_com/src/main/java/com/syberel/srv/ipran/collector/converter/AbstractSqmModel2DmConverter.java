/*
 * Base for converters that turn a batch of input models of type T into flat key-value rows, one
 * map per produced record. Each subclass fixes the column names it emits by passing them to the
 * constructor, and implements convert to build the rows.
 */
package com.syberel.srv.ipran.collector.converter;

import com.google.common.collect.ImmutableList;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class AbstractSqmModel2DmConverter<T> {
    protected static final String NAME = "name";
    protected static final String ID = "resId";
    static final String RES_ID = "resId";
    static final String RES_INS_ID = "res_ins_id";

    private final ImmutableList<String> propertyNames;

    public AbstractSqmModel2DmConverter(ImmutableList<String> propertyNames) {
        this.propertyNames = propertyNames;
    }

    public List<String> getPropertyNames() {
        return this.propertyNames;
    }

    /**
     * An implementation may return fewer rows than inputs, or throw, when ids cannot be resolved.
     */
    public abstract List<Map<String, Object>> convert(List<T> sqmModels) throws IOException, ServiceException;
}
