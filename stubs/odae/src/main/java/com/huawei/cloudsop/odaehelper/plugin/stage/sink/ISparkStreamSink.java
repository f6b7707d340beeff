// Stands for the analytics engine's plugin API: a streaming stage that consumes its inputs.
package com.huawei.cloudsop.odaehelper.plugin.stage.sink;

import com.huawei.cloudsop.odaehelper.plugin.stage.IStageConfiguration;

import java.io.Serializable;

public interface ISparkStreamSink extends Serializable {
    void initializePlugin(IStageConfiguration iStageConfiguration);

    void save();

    void close();
}
