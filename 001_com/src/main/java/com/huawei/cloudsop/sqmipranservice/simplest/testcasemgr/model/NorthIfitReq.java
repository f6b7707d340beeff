package com.huawei.cloudsop.sqmipranservice.simplest.testcasemgr.model;

import com.syberel.sqmipranservice.model.IfitConfigReq;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An iFIT configuration request made for northbound simplified testcases.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class NorthIfitReq extends IfitConfigReq {
    /**
     * true when the request comes from a northbound testcase
     */
    private boolean northFlag;
}
