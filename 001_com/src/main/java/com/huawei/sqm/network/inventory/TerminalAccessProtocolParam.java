package com.huawei.sqm.network.inventory;

import lombok.Data;

/**
 * Terminal access (SSH/Telnet) parameters of an NE.
 */
@Data
public class TerminalAccessProtocolParam {
    private EnumLoginType loginType;

    private String neId;

    private String password;

    private int port;

    private String userName;
}
