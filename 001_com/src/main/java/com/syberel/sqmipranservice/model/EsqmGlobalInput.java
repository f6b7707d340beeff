/*
 * List of per-device ESQM switch settings; it starts as an empty list rather than null.
 */
package com.syberel.sqmipranservice.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class EsqmGlobalInput {
    private List<EsqmGlobalInputInfo> inputList = new ArrayList<>();
}
