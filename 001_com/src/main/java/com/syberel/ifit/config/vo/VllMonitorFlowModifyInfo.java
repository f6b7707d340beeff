/*
 * Groups flow records into lists to create, update and delete. Each list starts empty, so callers
 * can add to it without null checks.
 */
package com.syberel.ifit.config.vo;

import com.syberel.ifit.config.po.VllMonitorFlowPo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class VllMonitorFlowModifyInfo {
    List<VllMonitorFlowPo> toCreateFlows = new ArrayList<>();
    List<VllMonitorFlowPo> toUpdateFlows = new ArrayList<>();
    List<VllMonitorFlowPo> toDelteFlows = new ArrayList<>();
}
