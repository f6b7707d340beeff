package com.syberel.sqmipranservice.impl.model;

import java.util.List;

import lombok.Data;

@Data
public class EnableY1731PmModeReponse {
    private List<EnableY1731ResultPara> resultPara;
}
