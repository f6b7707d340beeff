/*
 * Network element list and the ifit state to set on them.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class SetIFitGlobeInputInfo {
    private List<String> neList;
    private String ifitState;
}
