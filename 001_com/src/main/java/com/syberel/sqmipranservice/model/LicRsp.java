package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * The licence service's answer as LicenseSrvDelegateImpl passes it on. No code of the service reads a property of it.
 */
@Data
public class LicRsp {
}
