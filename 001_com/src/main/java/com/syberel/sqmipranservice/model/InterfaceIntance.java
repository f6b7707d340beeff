/*
 * An interface's ID, name and uuid, with the ID and name of its white-list group.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class InterfaceIntance {
    private String interfaceId;
    private String interfaceName;
    private String interfaceUuid;
    private String whiteListGroupId;
    private String whiteListGroupName;
}
