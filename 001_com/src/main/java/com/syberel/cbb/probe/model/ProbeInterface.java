/*
 * Persistent model of an interface on an external probe. It is stored as a device interface that
 * holds the owning probe's id, a VRF name, an asynchronous operate status and an extended-settings
 * object. Only the probe id links it to the probe in storage and in JSON. The ExternalProbe
 * reference is transient, so the caller must set it before getDevice returns anything but null.
 * Through ProbeAttachObj it can be handled alongside other objects that are attached to a probe by
 * id.
 */
package com.syberel.cbb.probe.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.huawei.sqm.common.Device;
import com.huawei.sqm.common.DeviceInterface;
import com.huawei.sqm.common.EnumAsyncOperStatus;
import com.huawei.sqm.persistence.SqmEntity;
import com.huawei.sqm.persistence.SqmEnumType;
import com.huawei.sqm.persistence.SqmEnumerated;
import com.huawei.sqm.persistence.SqmTransient;
import com.huawei.sqm.probe.mgmt.ExternalProbe;

import javax.validation.Valid;

@SqmEntity
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class", defaultImpl=ProbeInterface.class)
public class ProbeInterface extends DeviceInterface implements ProbeAttachObj
{

    private long externalProbeId;

    @SqmTransient
    @JsonIgnore
    private ExternalProbe externalProbe;
    

    /**
     * VRF 
     */
    private String vrf;

    /**
     * Stored by enum constant name rather than by ordinal.
     */
    @SqmEnumerated(value = SqmEnumType.STRING)
    private EnumAsyncOperStatus operateStatus;

    /***
     * 高级设置
     */
    @SqmTransient
    @Valid
    private ProbeInterfaceExt ext;

    @Override
    public long getExternalProbeId()
    {
        return externalProbeId;
    }

    public Device getDevice()
    {
        return externalProbe;
    }

    @Override
    public void setOperateStatus(EnumAsyncOperStatus operateStatus)
    {
        this.operateStatus = operateStatus;
    }

    public void setExternalProbeId(long externalProbeId)
    {
        this.externalProbeId = externalProbeId;
    }

    public ExternalProbe getExternalProbe()
    {
        return externalProbe;
    }

    public void setExternalProbe(ExternalProbe externalProbe)
    {
        this.externalProbe = externalProbe;
    }

    public String getVrf()
    {
        return vrf;
    }

    public void setVrf(String vrf)
    {
        this.vrf = vrf;
    }

    public EnumAsyncOperStatus getOperateStatus()
    {
        return operateStatus;
    }

    public ProbeInterfaceExt getExt()
    {
        return ext;
    }

    public void setExt(ProbeInterfaceExt ext)
    {
        this.ext = ext;
    }

}
