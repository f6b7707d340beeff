package com.syberel.sqmipranservice.impl.model;

import lombok.Data;

@Data
public class EnableY1731PmModeReponse {
    private Object resultPara;
}
