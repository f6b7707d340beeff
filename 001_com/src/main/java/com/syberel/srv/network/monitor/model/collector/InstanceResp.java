/*
 * One failed instance: error code, resource id and period.
 */
package com.syberel.srv.network.monitor.model.collector;

import lombok.Data;

@Data
public class InstanceResp {

    int errorCode;

    String emsResId = "";

    int period;

}
