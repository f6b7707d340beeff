package com.huawei.sqm.util;

import lombok.Data;

/**
 * Parameters of an SSH command.
 */
@Data
public class SSHCommParam {
    private String password;

    private String port;

    private String user;
}
