package com.huawei.cloudsop.sqmipranwebsite.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * One page of inventory rows. recordSum starts at 0 and the row list starts empty, because the
 * batched query adds each batch to both.
 */
@Data
public class Page {
    private Integer curPageIndex;

    private Integer recNumPerPage;

    private long recordSum;

    private List<Map<String, String>> curPageViewList = new ArrayList<>();
}
