package com.syberel.y1731.model;

import com.huawei.sqm.southapi.forward.setting.RestForwardDefine;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A request forwarded to the NE manager that owns a device: the owner, the url (or its code), the HTTP method and
 * the body.
 *
 * @param <T> body type
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RequestModel<T> {
    private String ownerId;

    private String url;

    private RestForwardDefine.RestMethod restMethod;

    private T data;
}
