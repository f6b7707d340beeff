/*
 * Describes an import task by id and type, with creation and finish times held as longs.
 */
package com.syberel.ifit.config.po;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@Builder
public class WhiteListImportTaskPo {

    private String importTaskId;

    private String taskType;

    private long createTime;

    private long finishTime;
}
