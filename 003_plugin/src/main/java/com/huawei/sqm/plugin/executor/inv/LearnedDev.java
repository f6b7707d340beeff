package com.huawei.sqm.plugin.executor.inv;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A device found by its IP in a flow but not in the wireless inventory. It is sent to the
 * learned-device topic as JSON (ip, type).
 */
@Data
@Accessors(chain = true)
public class LearnedDev {

    private String ip;

    private EnumDevType type;
}
