// Stands for the analytics engine's plugin API: an input port, its data (an RDD or a DStream) and its schema.
package com.huawei.cloudsop.odaehelper.plugin.stage.definition;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;

import java.io.Serializable;

public interface IDataInput<T> extends Serializable {
    T getData();

    SchemaField[] getSchema();
}
