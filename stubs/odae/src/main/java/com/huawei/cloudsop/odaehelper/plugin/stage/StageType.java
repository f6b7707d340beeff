// Stands for the analytics engine's plugin API.
package com.huawei.cloudsop.odaehelper.plugin.stage;

public enum StageType {
    ANALYTICS,
    SINK
}
