package com.huawei.sqm.app.srv6.export;

import java.util.Map;

import lombok.Data;

/**
 * An SRv6 tunnel row of an export.
 */
@Data
public class TunnelDTO {
    private Map<String, String> input;
}
