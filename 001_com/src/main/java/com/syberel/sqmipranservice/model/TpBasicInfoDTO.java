/*
 * A tp type with its list of TpTypeSpecDTO specs.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class TpBasicInfoDTO {
    private String type;
    private List<TpTypeSpecDTO> typeSpecList;
}
