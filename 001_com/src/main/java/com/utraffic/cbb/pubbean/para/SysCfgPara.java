package com.utraffic.cbb.pubbean.para;

import lombok.Data;

/**
 * A system configuration parameter.
 */
@Data
public class SysCfgPara {
    private String name;
    private String value;
}
