package com.huawei.cloudsop.sqmipranservice.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The tests each threshold template is applied to, keyed by template id.
 */
@Data
public class ThresholdTestRel {
    private Map<String, List<Long>> thresholdId2TestIdStructLstMap = new HashMap<>();
}
