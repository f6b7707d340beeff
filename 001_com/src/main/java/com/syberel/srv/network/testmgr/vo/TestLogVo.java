/*
 * Holds the fields of one test log record; Lombok generates the getters, setters, equals, hashCode
 * and toString.
 */
package com.syberel.srv.network.testmgr.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.sqm.common.EnumSenderType;

import lombok.Data;

@Data
public class TestLogVo {

    /**
     * Jackson uses the JSON key isBigFlow here rather than bigFlow, the name it would derive from
     * the Lombok getter.
     */
    @JsonProperty("isBigFlow")
    private boolean bigFlow;

    private String nickName;

    private EnumSenderType senderType;

    private String srcDeviceName;

    private String srcDeviceIFName;

    private String sourceAddress;

    private String targetName;

    private String targetAddress;
}
