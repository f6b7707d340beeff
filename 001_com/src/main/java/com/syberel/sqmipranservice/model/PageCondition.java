/*
 * Page index and page size that a query request asks for.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class PageCondition {
    private Integer index;
    private Integer size;
}
