/*
 * Lombok bean carrying a return info text and a map of untyped data.
 */
package com.syberel.sqmipranwebsite.model;

import java.util.Map;

import lombok.Data;

@Data
public class PostDataFileResp {
    private String retInfo;

    private Map<String, Object> data;
}
