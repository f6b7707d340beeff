/*
 * List of ep entries and the ifit state to set on them.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class SetEpLearningInputInfo {
    private List<String> epList;
    private String ifitState;
}
