/*
 * Per-object result: a description, an error code and an object ID, the latter two also read from
 * hyphenated keys.
 */
package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonAlias;

import lombok.Data;

@Data
public class IfitResultPara {
    private String desc;
    @JsonAlias("error-code")
    private Integer errorCode;
    @JsonAlias("object-id")
    private String objectId;
}
