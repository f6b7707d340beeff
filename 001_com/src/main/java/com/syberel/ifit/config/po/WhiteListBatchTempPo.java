/*
 * Pairs a white-list rule with an int row number, built by builder and changeable through setters.
 */
package com.syberel.ifit.config.po;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Setter
@Getter
public class WhiteListBatchTempPo {
    private int rowId;
    private WhiteListRulePo ruleInfo;
}
