/*
 * Holds one named VRF attached to a probe as a persistent SqmEntity. The operation status is
 * stored by enum name, and the owning probe is exposed through the ProbeAttachObj methods.
 */
package com.syberel.cbb.probe.model;

import com.huawei.sqm.common.EnumAsyncOperStatus;
import com.huawei.sqm.persistence.SqmEntity;
import com.huawei.sqm.persistence.SqmEnumType;
import com.huawei.sqm.persistence.SqmEnumerated;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

/**
 * Vrf.
 *
 */
@SqmEntity
public class ProbeVrf implements ProbeAttachObj {
    /**
     * 主键
     */
    private long id;
    /**
     * 名称
     */
    @NotNull
    @Length(max = 31, min = 1)
    private String name;
    /**
     * 关联的探针id
     */
    private long externalProbeId;
    /**
     * 操作状态
     */
    @SqmEnumerated(SqmEnumType.STRING)
    private EnumAsyncOperStatus operateStatus;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public long getExternalProbeId() {
        return externalProbeId;
    }

    /**
     * operateStatus has no initializer here, unlike the NTP entity, so it is null until
     * setOperateStatus runs.
     */
    public EnumAsyncOperStatus getOperateStatus() {
        return operateStatus;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The NotNull and Length 1 to 31 rules on name are checked only when a Bean Validation
     * validator runs on the object; this setter accepts any value, null included.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setExternalProbeId(long externalProbeId) {
        this.externalProbeId = externalProbeId;
    }

    /**
     * 设置操作状态
     *
     * @param operStatus 操作状态
     */
    @Override
    public void setOperateStatus(EnumAsyncOperStatus operStatus) {
        this.operateStatus = operStatus;
    }
}
