/*
 * Lombok response holder with a string list payload, a return code and a return message.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class ResourceTypeInfo {
    private List<String> data;

    private String retCode;

    private String retMessage;
}
