package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class TwampDestProbeReflector {
}
