/*
 * Holds an import task row's configuration status and failure reason, keyed by a String rowId.
 */
package com.syberel.ifit.config.po;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@Builder
public class WhiteListImportTaskConfigItemPo {

    private String rowId;

    private String importTaskId;

    private String configStatus;

    private String failedReason;

}
