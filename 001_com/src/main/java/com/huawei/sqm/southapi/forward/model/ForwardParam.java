package com.huawei.sqm.southapi.forward.model;

import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * 转发信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ForwardParam {
    /**
     * 管理地址标识,不可空
     */
    @NonNull
    private String ctrlId;

    /**
     * 转发方法(对应rest请求),不可空
     */
    @NonNull
    private RestForwardDefine.RestMethod restMethod;

    /**
     * 转发连接(对应rest请求),不可空
     */
    @NonNull
    private String url;

    /**
     * rest请求发送的payload,不可为空
     */
    @NonNull
    private ForwardRequest forwardRequest;
}
