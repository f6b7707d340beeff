package com.huawei.cloudsop.sqmipranservice.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Request body of an iFIT instance create or delete: the instances to operate on.
 */
@Data
public class OperFlowInstanceInput {
    private List<FlowInstanceInputInfo> input = new ArrayList<>();
}
