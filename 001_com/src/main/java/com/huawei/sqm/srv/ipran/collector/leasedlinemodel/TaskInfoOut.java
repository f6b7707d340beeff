package com.huawei.sqm.srv.ipran.collector.leasedlinemodel;

import lombok.Data;

/**
 * A task's information.
 */
@Data
public class TaskInfoOut {
}
