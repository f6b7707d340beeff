package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class CreateY1731TestcaseInput {
    private Object huaweiNceCommonOamInsightsinput;
}
