/*
 * Adds CLI login fields to BaseProtocolParam; equals, hashCode and toString include the inherited
 * type.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CliProtocolParam extends BaseProtocolParam {
    private Integer port;

    private String username;

    /**
     * Left out of toString.
     */
    @ToString.Exclude
    private String psKey;

    private Boolean sslSwitch;
}
