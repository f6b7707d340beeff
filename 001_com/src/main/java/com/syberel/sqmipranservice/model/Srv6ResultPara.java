/*
 * An object id with its error code and description.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class Srv6ResultPara {
    private String desc;
    private Integer errorCode;
    private String objectId;
}
