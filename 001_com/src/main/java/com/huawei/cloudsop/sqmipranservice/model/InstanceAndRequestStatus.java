/*
 * Combines an overall CollectStatusInfo.StatusEnum with a list of DetailStatus entries.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import com.syberel.sqmipranservice.model.CollectStatusInfo;
import com.syberel.sqmipranservice.model.DetailStatus;

import java.util.List;

import lombok.Data;

@Data
public class InstanceAndRequestStatus {
    private CollectStatusInfo.StatusEnum status;

    private List<DetailStatus> list;
}
