package com.huawei.sqm.app.srv6.export;

import lombok.Data;

/**
 * An SRv6 tunnel row of an export.
 */
@Data
public class TunnelDTO {
}
