/*
 * Persistent link between an external probe, referenced by id, and a location name. As a
 * ProbeAttachObj it can be handled together with probe interfaces. Operate status updates passed
 * to it are discarded, so callers cannot read a status back from a location.
 */
package com.syberel.cbb.probe.model;

import com.huawei.sqm.common.EnumAsyncOperStatus;
import com.huawei.sqm.persistence.SqmEntity;

@SqmEntity
public class ProbeLocation implements ProbeAttachObj
{
    private long externalProbeId;

    private String locationName;

    @Override
    public long getExternalProbeId()
    {
        return this.externalProbeId;
    }

    @Override
    public void setOperateStatus(EnumAsyncOperStatus operateStatus)
    {
        // a location keeps no operate status
    }

    public void setExternalProbeId(long externalProbeId)
    {
        this.externalProbeId = externalProbeId;
    }

    public void setLocationName(String locationName)
    {
        this.locationName = locationName;
    }

    public String getLocationName()
    {
        return locationName;
    }
}
