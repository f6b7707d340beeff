package com.syberel.srv.network.monitor.model.collector;

import lombok.Data;

/**
 * Name and value of an extended attribute.
 */
@Data
public class ExtendedAttribute {
    private String attributeName;
    private String attributeValue;
}
