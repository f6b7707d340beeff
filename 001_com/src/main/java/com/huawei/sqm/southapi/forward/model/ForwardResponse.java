/*
 * Carries a forward's result: return code, content format, message text and response headers,
 * through Lombok accessors.
 */
package com.huawei.sqm.southapi.forward.model;

import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;

import java.util.Map;

import lombok.Data;

/**
 * 转发响应信息
 */
@Data
public class ForwardResponse {
    private int ret;
    private RestForwardDefine.ContentFormat format;
    private String msg;
    private Map<String, String> respHeaders;
}
