/*
 * Lombok request bean for an inventory query: data source ids, properties to return, page number
 * and size, a filter, a mapper, and ordering settings.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class QueryInvRequest {
    private List<String> dsrcIDList;

    private List<String> propertyList;

    private Integer pageNumber;

    private Integer sizePerPage;

    private String filterMap;

    private String mapper;

    private String order;

    private List<String> orderByProps;

    private String solutionTypeID;

    private String resSpecName;
}
