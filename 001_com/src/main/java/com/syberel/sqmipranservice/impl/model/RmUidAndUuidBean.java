package com.syberel.sqmipranservice.impl.model;

import lombok.Data;

@Data
public class RmUidAndUuidBean {
    private Object rmUid;
    private Object uuid;
}
