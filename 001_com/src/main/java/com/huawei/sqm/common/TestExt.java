package com.huawei.sqm.common;

import lombok.Data;

/**
 * The advanced parameters of a test; an ext has the id of its test.
 */
@Data
public class TestExt {
    private long id;

    /**
     * Test period in seconds.
     */
    private int frequency;

    private String resultProcessorUrls;
}
