/*
 * Bean that pairs an amount and a monitored amount with a type string. Both counts are nullable
 * Integers.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class VpnAmount {
    private Integer amount;
    private Integer monitorAmount;
    private String type;
}
