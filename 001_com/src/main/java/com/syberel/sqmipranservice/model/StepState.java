/*
 * Name and status of one step.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class StepState {
    private String name;
    private String status;
}
