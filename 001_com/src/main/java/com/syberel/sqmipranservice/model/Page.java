/*
 * Paging holder of Y1731TestRsp rows. curPageViewList starts as an empty list, so its getter
 * returns non-null until it is set to null.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Page {
    private Integer curPageIndex;
    private List<Y1731TestRsp> curPageViewList = new java.util.ArrayList<>();
    private Integer recNumPerPage;
    private String order;
    private Map<String, String> qryParaMap;
    private Long recordSum;
}
