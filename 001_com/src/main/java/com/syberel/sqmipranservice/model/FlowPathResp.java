package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class FlowPathResp {
    private Object flowPath;
}
