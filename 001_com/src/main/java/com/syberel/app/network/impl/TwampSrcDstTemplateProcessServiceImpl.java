/*
 * Maps a target type name to the TargetDevProcess registered for it in a settable map, whose
 * accessors are generated by Lombok's @Data.
 */
package com.syberel.app.network.impl;

import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.uiframework.fileprocess.service.TemplateProcessServiceImpl;
import com.syberel.app.network.template.targetdev.process.TargetDevProcess;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public final class TwampSrcDstTemplateProcessServiceImpl extends TemplateProcessServiceImpl {
  private Map<EnumTargetDeviceType, TargetDevProcess> targetDevProcessMap;

  public TargetDevProcess getTargetDevProcess(String targetType) {
    if (null == targetDevProcessMap) {
      return null;
    }
    // Returns null when no map is set or the type has no entry. A name that is not an
    // EnumTargetDeviceType makes valueOf throw IllegalArgumentException.
    return targetDevProcessMap.get(EnumTargetDeviceType.valueOf(targetType));
  }
}
