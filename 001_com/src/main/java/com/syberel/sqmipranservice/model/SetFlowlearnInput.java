/*
 * Input for setting flow learning on one interface of a network element, with its white-list group
 * and uuid.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class SetFlowlearnInput {
    private String ifcNativeName;
    private String interfaceName;
    private String neId;
    private String whitelistGroup;
    private String ifcCommonUuidId;
}
