/*
 * Answer to an ESQM IP filter configuration: a return code and a list, both strings.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class ConfigEsqmIpFiltersOutput {
    private String retCode;
    private String rtnList;
}
