package com.huawei.sqm.app.network;

import lombok.Data;

/**
 * A subnet.
 */
@Data
public class SubNet {
}
