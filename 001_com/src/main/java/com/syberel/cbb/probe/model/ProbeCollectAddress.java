/*
 * Entity recording which collector IP and port a probe connects to, and the IP seen after NAT.
 * Lombok builds equals, hashCode and toString from all five fields, id included, so two rows that
 * differ only in id are not equal.
 */
package com.syberel.cbb.probe.model;

import com.huawei.sqm.persistence.SqmEntity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@SqmEntity
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ProbeCollectAddress {
    //数据库ID
    private long id;
    //探针ID
    private String probeId;
    //所连接的collector的ip
    private String collectorIp;
    //所连接的collector的端口
    private int collectorPort;
    //经过nat后看到的ip
    private String natIp;
}
