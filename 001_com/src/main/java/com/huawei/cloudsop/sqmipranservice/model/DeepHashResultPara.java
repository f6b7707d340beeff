/*
 * Holds one result entry; when reading, Jackson accepts object-id and error-code as aliases of the
 * camel-case keys.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonAlias;

import lombok.Data;

@Data
public class DeepHashResultPara {
    @JsonAlias("object-id")
    private String objectId;

    private String desc;

    @JsonAlias("error-code")
    private Integer errorCode;
}
