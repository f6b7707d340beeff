package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class StartTestcasesInput {
    private Object huaweiNceCommonOamInsightsinput;
}
