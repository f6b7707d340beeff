/*
 * Has no fields; it only nests the FAILED, FINISHED and RUNNING status enum.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class CollectStatusInfo {
    public enum StatusEnum {
        FAILED,
        FINISHED,
        RUNNING;
    }
}
