package com.huawei.cloudsop.sqmipranservice.model;

import com.syberel.ifit.model.ModifyFlowInstancInputInfo;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Request body of an iFIT instance modification. The fields (ne-id, instance-name, instance-para,
 * operFields, createInterfaces, deleteInterfaces) are those of {@link ModifyFlowInstancInputInfo}.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ModifyFlowInstanceInputInfo extends ModifyFlowInstancInputInfo {
}
