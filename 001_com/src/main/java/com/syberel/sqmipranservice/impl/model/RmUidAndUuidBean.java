/*
 * Pairs an rmUid with a uuid for one resource.
 */
package com.syberel.sqmipranservice.impl.model;

import lombok.Data;

@Data
public class RmUidAndUuidBean {
    private String rmUid;
    private String uuid;
}
