package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * The licence service's answer as LicenseSrvDelegateImpl passes it on: the licensed limit, which ScaleAbilityUtil
 * reads from this route.
 */
@Data
public class LicRsp {
    private String limit;
}
