/*
 * Request for static flow basic info, carrying paging only.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class QueryStaticFlowBasicInfoReq {
    private PageCondition page;
}
