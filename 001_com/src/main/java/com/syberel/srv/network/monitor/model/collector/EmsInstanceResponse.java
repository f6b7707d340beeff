/*
 * Answer to a create request: an overall error code plus the per-instance failures.
 */
package com.syberel.srv.network.monitor.model.collector;

import java.util.List;

import lombok.Data;

@Data
public class EmsInstanceResponse {

    int errorCode;

    List<InstanceResp> failure;

}
