package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class ConfigEsqmGlobalOutputResult {
    private ResultInfo resultInfo;
}
