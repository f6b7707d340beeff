/*
 * Lists the iFIT testcases to create, bound to the hyphenated JSON key ifit-testcases.
 */
package com.syberel.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class CreateIfitTestcaseInputBody {
    @JsonProperty("ifit-testcases")
    private List<IfitTestcase> ifitTestcases;
}
