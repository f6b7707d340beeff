/*
 * Stand-in for the multi-REST client's result (com.huawei.u2020.u2020ipcommon.multirest.model.Response): status 0
 * when the request was delivered (else -1), and one detail per server asked.
 */
package com.huawei.u2020.u2020ipcommon.multirest.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Response {
    private int status;

    private String message;

    private List<ResponseDetail> details = new ArrayList<>();
}
