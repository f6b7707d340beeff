package com.huawei.sqm.util;

import lombok.Data;

/**
 * Parameters of a command to an NE.
 */
@Data
public class NECommParam {
    private String resourceID;

    private SSHCommParam sshCommParam;
}
