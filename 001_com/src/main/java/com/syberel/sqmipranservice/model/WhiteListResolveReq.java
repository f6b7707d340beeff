/*
 * Request for one task: a taskId plus index and size, all nullable.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class WhiteListResolveReq {
    private Integer index;
    private Integer size;
    private String taskId;
}
