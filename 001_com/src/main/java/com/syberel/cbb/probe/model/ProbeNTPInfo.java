/*
 * Holds one NTP server setting for a probe as a persistent SqmEntity. It keeps the server address,
 * version, key id, password and authentication type, plus a sync status and a configuration
 * status. As a ProbeAttachObj it exposes the owning probe through getExternalProbeId and lets
 * callers record progress through setOperateStatus. Both status fields are stored by enum name and
 * start as NA and NORMAL on each new instance.
 */
package com.syberel.cbb.probe.model;

import com.huawei.sqm.common.EnumAsyncOperStatus;
import com.huawei.sqm.persistence.SqmEntity;
import com.huawei.sqm.persistence.SqmEnumType;
import com.huawei.sqm.persistence.SqmEnumerated;
import com.huawei.sqm.persistence.SqmTransient;

@SqmEntity
public class ProbeNTPInfo implements ProbeAttachObj {
    // 主键
    private long id;
    // 服务器Ip
    private String serverIp;
    // NTP版本
    private Integer ntpVersion;
    // ntp密钥Id
    private Long ntpKeyId;
    // ntp口令
    private String ntpPassword;
    // ntp 认证类型
    private Integer ntpAuthType;
    // 同步状态
    @SqmEnumerated(SqmEnumType.STRING)
    private EnumNTPSynStatus synStatus = EnumNTPSynStatus.NA;
    // 配置状态
    @SqmEnumerated(SqmEnumType.STRING)
    private EnumAsyncOperStatus operateStatus = EnumAsyncOperStatus.NORMAL;
    /**
     * The only field here marked SqmTransient; unlike the two status fields it has no initial
     * value, so getOper returns null until setOper is called.
     */
    @SqmTransient
    private EnumNtpOper oper;
    // 关联的探针id
    private long externalProbeId;

    /**
     * 设置操作状态
     *
     * @param operStatus 操作状态
     */
    @Override
    public void setOperateStatus(EnumAsyncOperStatus operStatus) {
        // Replaces the NORMAL default with whatever value is given, null included, since no check
        // is made.
        this.operateStatus = operStatus;
    }

    @Override
    public long getExternalProbeId() {
        // Reads 0 until setExternalProbeId is called, because the field is a primitive long.
        return externalProbeId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    /**
     * Version, key id and auth type are boxed, so null can mean unset, whereas id and
     * externalProbeId are primitives that read 0 until set.
     */
    public Integer getNtpVersion() {
        return ntpVersion;
    }

    public void setNtpVersion(Integer ntpVersion) {
        this.ntpVersion = ntpVersion;
    }

    public Long getNtpKeyId() {
        return ntpKeyId;
    }

    public void setNtpKeyId(Long ntpKeyId) {
        this.ntpKeyId = ntpKeyId;
    }

    public String getNtpPassword() {
        return ntpPassword;
    }

    public void setNtpPassword(String ntpPassword) {
        this.ntpPassword = ntpPassword;
    }

    public Integer getNtpAuthType() {
        return ntpAuthType;
    }

    public void setNtpAuthType(Integer ntpAuthType) {
        this.ntpAuthType = ntpAuthType;
    }

    public EnumNTPSynStatus getSynStatus() {
        return synStatus;
    }

    public void setSynStatus(EnumNTPSynStatus synStatus) {
        this.synStatus = synStatus;
    }

    public EnumAsyncOperStatus getOperateStatus() {
        return operateStatus;
    }

    public EnumNtpOper getOper() {
        return oper;
    }

    public void setOper(EnumNtpOper oper) {
        this.oper = oper;
    }

    public void setExternalProbeId(long externalProbeId) {
        this.externalProbeId = externalProbeId;
    }
}
