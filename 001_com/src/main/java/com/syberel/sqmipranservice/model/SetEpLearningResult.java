package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class SetEpLearningResult {
    private ResultInfo resultInfo;
}
