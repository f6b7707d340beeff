/*
 * Request body pairing TwampSrcProbe sources with a probe reflector group and a single
 * TwampNEParams.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class TwampOnProbe {
    private List<TwampSrcProbe> src;

    private TwampDestProbeReflector dest;

    private TwampNEParams param;
}
