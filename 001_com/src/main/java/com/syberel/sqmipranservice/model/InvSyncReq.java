/*
 * Inventory sync request: the resource type, an owner and an HFS path.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class InvSyncReq {
    private String hfsPath;
    private String owner;
    private String syncResType;
}
