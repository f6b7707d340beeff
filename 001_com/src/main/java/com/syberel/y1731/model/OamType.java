package com.syberel.y1731.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * OAM实例类型对象
 */
@Setter
@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE)
public class OamType {

    /**
     * OAM实例枚举
     */
    public enum OamTypeEnum {
        /**
         * 源端维护域
         */
        SOURCE_MD,

        /**
         * 源端维护域关联的维护站点
         */
        SOURCE_MA,

        /**
         * 源端维护端点
         */
        SOURCE_MEP,

        /**
         * 源端远端维护端点
         */
        SOURCE_RMEP,

        /**
         * 源端检测实例
         */
        SOURCE_MEASUER,

        /**
         * 目的端维护域
         */
        SINK_MD,

        /**
         * 目的端维护域关联的维护站点
         */
        SINK_MA,

        /**
         * 目的端维护端点
         */
        SINK_MEP,

        /**
         * 目的端远端维护端点
         */
        SINK_RMEP,

        /**
         * 目的端检测实例
         */
        SINK_MEASURE

    }

    /**
     * OAM实例枚举
     */
    @JsonProperty("oamType")
    private OamTypeEnum oamTypeEnum;

}
