/*
 * Error record for one failed step, covering the MD and MA names, source and sink MEP ids, return
 * code and message. Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package com.syberel.y1731.model;

import lombok.Data;

@Data
public class ErrDetail {
    /**
     * 错误步骤
     */
    private String errStep;
    /**
     * md-name
     */
    private String mdName;
    /**
     * ma-name
     */
    private String maName;
    /**
     * 接受源端口
     */
    private int srcMepId;
    /**
     * 接受宿端口
     */
    private int sinkMepId;
    /**
     * 错误码
     */
    private int retCode;
    /**
     * 错误信息
     */
    private String errMsg;
}
