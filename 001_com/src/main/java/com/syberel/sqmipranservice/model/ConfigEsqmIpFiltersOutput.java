package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class ConfigEsqmIpFiltersOutput {
    private Object retCode;
    private Object rtnList;
}
