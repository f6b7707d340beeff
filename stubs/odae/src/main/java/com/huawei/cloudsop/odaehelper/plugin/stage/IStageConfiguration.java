// Stands for the analytics engine's plugin API: the stage's configured properties.
package com.huawei.cloudsop.odaehelper.plugin.stage;

import java.util.Map;

public interface IStageConfiguration {
    Map<String, String> getProperties();
}
