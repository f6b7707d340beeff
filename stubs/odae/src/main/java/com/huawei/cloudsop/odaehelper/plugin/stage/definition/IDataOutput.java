// Stands for the analytics engine's plugin API: an output port, its schema and the data the stage sets on it.
package com.huawei.cloudsop.odaehelper.plugin.stage.definition;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;

import java.io.Serializable;

public interface IDataOutput<T> extends Serializable {
    SchemaField[] getSchema();

    void setData(T data);
}
