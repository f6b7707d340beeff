package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

@Data
public class TestVo {
}
