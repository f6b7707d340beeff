/*
 * Query request that picks one of three query objects: the white list itself, IP prefixes or
 * device info.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class WhiteListQueryReq {
    private QueryObjectEnum queryObject;

    public enum QueryObjectEnum {
        WHITELIST,
        IPPREFIX,
        DEVICEINFO;
    }
}
