// Stands for the analytics engine's host side: the input and output ports it hands a plugin.
package com.huawei.cloudsop.odaehelper.runner;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;
import com.huawei.cloudsop.odaehelper.plugin.stage.IStageConfiguration;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataInput;
import com.huawei.cloudsop.odaehelper.plugin.stage.definition.IDataOutput;

import java.util.Arrays;
import java.util.Map;

final class RunnerPorts {
    private RunnerPorts() {
    }

    static final class Input<T> implements IDataInput<T> {
        private static final long serialVersionUID = 1L;

        private final SchemaField[] schema;

        private transient T data;

        Input(SchemaField[] schema) {
            this.schema = schema;
        }

        void setData(T data) {
            this.data = data;
        }

        @Override
        public T getData() {
            return data;
        }

        @Override
        public SchemaField[] getSchema() {
            return Arrays.copyOf(schema, schema.length);
        }
    }

    static final class Output<T> implements IDataOutput<T> {
        private static final long serialVersionUID = 1L;

        private final SchemaField[] schema;

        private transient T data;

        Output(SchemaField[] schema) {
            this.schema = schema;
        }

        T getData() {
            return data;
        }

        @Override
        public SchemaField[] getSchema() {
            return Arrays.copyOf(schema, schema.length);
        }

        @Override
        public void setData(T data) {
            this.data = data;
        }
    }

    static final class Configuration implements IStageConfiguration {
        private final Map<String, String> properties;

        Configuration(Map<String, String> properties) {
            this.properties = properties;
        }

        @Override
        public Map<String, String> getProperties() {
            return properties;
        }
    }
}
