/*
 * Requests iFIT instance configuration on the listed nodes in the ip or ptn domain; DO is the only
 * action.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class IfitInstancesConfigReq {
    private ActionEnum action;
    private DomainTypeEnum domainType;
    private List<NodeInstance> nodeInstances;

    public enum ActionEnum {
        DO;
    }

    public enum DomainTypeEnum {
        ip,
        ptn;
    }
}
