package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class EsqmGlobalInput {
    private Object inputList;
}
