package com.syberel.app.topo.template;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 链路校验参数
 */
@Data
@AllArgsConstructor
public class ValidateLinkParams {

    /**
     * 行号
     */
    private final int rowNum;


    /**
     * 链路信息
     */
    private final LinkInfo linkInfo;


    /**
     * 接口ID 类型
     */
    private final String infIdType;

    /**
     * 当前环境
     */
    private final Locale locale;
}
