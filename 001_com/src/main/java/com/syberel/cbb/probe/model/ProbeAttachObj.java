/*
 * Lets code set an object's async operation status and read its probe id.
 */
package com.syberel.cbb.probe.model;

import com.huawei.sqm.common.EnumAsyncOperStatus;

public interface ProbeAttachObj {
    void setOperateStatus(EnumAsyncOperStatus operateStatus);

    long getExternalProbeId();
}
