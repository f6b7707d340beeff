package com.huawei.cloudsop.sqmipranservice.model;

import java.util.ArrayList;

/**
 * A list of test tasks sent as one request body.
 */
public class TestVoList extends ArrayList<TestVo> {
    private static final long serialVersionUID = 1L;
}
