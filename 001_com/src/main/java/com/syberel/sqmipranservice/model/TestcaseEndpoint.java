package com.syberel.sqmipranservice.model;

import lombok.Data;

/**
 * An end point of an open-API test case: the interface it runs on.
 */
@Data
public class TestcaseEndpoint {
    private String interfaceId;
}
