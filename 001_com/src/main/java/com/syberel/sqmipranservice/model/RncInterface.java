package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * An RNC interface as this service returns it. The interface type names match EnumInterfaceType, as the
 * delegates convert between the two by constant name.
 */
@Data
public class RncInterface {
    private Long id;
    private String name;
    private String ipAddr;
    private IfTypeEnum ifType;
    private Long rncId;
    private String neu200ProbeId;
    private String neu200ProbeName;
    private String neu200ProbeIFName;

    public enum IfTypeEnum {
        IUB,
        IUR,
        IUCS,
        IUPS;
    }
}
