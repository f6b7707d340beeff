/*
 * Per-object results of enabling Y1731 PM mode, also read from the key result-para.
 */
package com.syberel.sqmipranservice.impl.model;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.util.List;

import lombok.Data;

@Data
public class EnableY1731PmModeReponse {
    @JsonAlias("result-para")
    private List<EnableY1731ResultPara> resultPara;
}
