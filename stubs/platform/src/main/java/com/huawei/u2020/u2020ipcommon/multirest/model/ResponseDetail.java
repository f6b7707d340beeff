/*
 * Stand-in for one answer of the multi-REST client (com.huawei.u2020.u2020ipcommon.multirest.model.ResponseDetail):
 * the server asked, the HTTP status and the body.
 */
package com.huawei.u2020.u2020ipcommon.multirest.model;

import lombok.Data;

@Data
public class ResponseDetail {
    private String serverId;

    private int status;

    private String responseContent;
}
