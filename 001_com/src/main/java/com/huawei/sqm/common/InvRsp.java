package com.huawei.sqm.common;

import lombok.Data;

/**
 * An inventory answer.
 */
@Data
public class InvRsp {
}
