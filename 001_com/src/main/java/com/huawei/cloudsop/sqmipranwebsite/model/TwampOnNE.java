/*
 * Request body pairing a list of source NEs with an NE reflector group and a single TwampNEParams
 * for the whole list.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class TwampOnNE {
    private List<TwampSrcNE> src;

    private TwampDestNEReflector dest;

    private TwampNEParams param;
}
