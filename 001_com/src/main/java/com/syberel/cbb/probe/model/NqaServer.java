/*
 * Entity for an NQA server configured on a probe. Lombok supplies the accessors and the
 * no-argument constructor. It implements ProbeAttachObj, so shared code can read the owning probe
 * id and record the async operation status without knowing the concrete type. A new instance
 * starts as TCP on port 33434 with an empty vrf, NOT_IN_SERVICE and TWO_WAY; operateStatus and
 * negotiate start as null until they are set.
 */
package com.syberel.cbb.probe.model;

import com.huawei.sqm.common.EnumAsyncOperStatus;
import com.huawei.sqm.persistence.SqmEntity;
import com.huawei.sqm.persistence.SqmEnumType;
import com.huawei.sqm.persistence.SqmEnumerated;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Pattern;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@SqmEntity
@Getter
@Setter
@NoArgsConstructor
public class NqaServer implements ProbeAttachObj {
    /**
     * Default port given to svrPort when a server is created without one.
     */
    private static final int SERPORTNUM = 33434;
    private long id;
    @SqmEnumerated(SqmEnumType.STRING)
    private EnumServerType svrType = EnumServerType.TCP;//Nqa服务器类型
    @NotEmpty(message = "{svrIP.not.empty}")
    @Pattern(regexp = "^(([1-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))((\\.(([0-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))){3})((/(\\d|[1-2]\\d|3[0-2]))?)$")
    private String svrIP;//服务器的ip地址,仅开放IPv4地址
    private int svrPort = SERPORTNUM;//服务器的端口号
    /**
     * Starts as an empty string, not null, so code reading an unset VRF gets "".
     */
    private String vrf = "";//虚拟专用网名称
    @SqmEnumerated(SqmEnumType.STRING)
    private EnumNqaServerStatus listenStatus = EnumNqaServerStatus.NOT_IN_SERVICE;// Nqa服务器的状态
    private long externalProbeId;
    @SqmEnumerated(SqmEnumType.STRING)
    private EnumAsyncOperStatus operateStatus;// 用于实体记录对应探针上的操作
    @SqmEnumerated(SqmEnumType.STRING)//nqa服务器支持类型
    private NQAServerType negotiate;
    @SqmEnumerated(SqmEnumType.STRING)//单双向管理通道标记
    private EnumServerSDLFlag serverSDLFlag = EnumServerSDLFlag.TWO_WAY;

    /**
     * Written out to satisfy ProbeAttachObj; Lombok generates no getter or setter where a method
     * of the same name already exists.
     */
    @Override
    public long getExternalProbeId() {
        return externalProbeId;
    }

    @Override
    public void setOperateStatus(EnumAsyncOperStatus operateStatus) {
        this.operateStatus = operateStatus;
    }
}
