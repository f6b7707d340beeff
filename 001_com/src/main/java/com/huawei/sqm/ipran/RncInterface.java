/*
 * Stores one RNC interface: its id, its name and its owning RNC by rncId, plus its IP address and
 * its interface type, marked SqmEnumerated STRING. It also records the id, name and interface name
 * of the neu200 probe port watching it.
 */
package com.huawei.sqm.ipran;

import com.huawei.sqm.common.EnumInterfaceType;
import com.huawei.sqm.common.IPAddress;
import com.huawei.sqm.persistence.SqmEntity;
import com.huawei.sqm.persistence.SqmEnumType;
import com.huawei.sqm.persistence.SqmEnumerated;
import com.huawei.sqm.persistence.SqmTransient;

import lombok.Data;

/**
 * An interface of an RNC and the NEU200 probe port that watches it.
 */
@SqmEntity
@Data
public class RncInterface {
    private long id;

    private String name;

    private long rncId;

    private IPAddress ipAddr;

    @SqmEnumerated(SqmEnumType.STRING)
    private EnumInterfaceType ifType;

    private String neu200ProbeId;

    private String neu200ProbeName;

    private String neu200ProbeIFName;

    /**
     * rnc and rncId both name the owning RNC, and nothing here keeps them in step.
     */
    @SqmTransient
    private Rnc rnc;
}
