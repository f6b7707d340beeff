/*
 * One IP filter change on an NE: address, mask length and an operation code.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class EsqmIpFilterOper {
    private String neId;
    private String ipAddr;
    private String maskLen;
    private Integer oper;
}
