// Stands for the analytics engine's plugin API: one named, typed field of a record schema.
package com.huawei.cloudsop.odaehelper.plugin.schema;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SchemaField implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private SchemaFieldType type;

    private Map<String, String> properties;
}
