// Stands for the analytics engine's plugin API: a batch stage that turns its inputs into its outputs.
package com.huawei.cloudsop.odaehelper.plugin.stage.analytics;

import com.huawei.cloudsop.odaehelper.plugin.stage.IStageConfiguration;

import java.io.Serializable;

public interface ISparkBatchAnalytics extends Serializable {
    void initializePlugin(IStageConfiguration iStageConfiguration);

    void transform();

    void close();
}
