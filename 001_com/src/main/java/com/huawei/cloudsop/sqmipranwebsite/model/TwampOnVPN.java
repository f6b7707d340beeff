/*
 * Request body wrapping a list of TwampOnNE, each a complete NE test request.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import java.util.List;

import lombok.Data;

@Data
public class TwampOnVPN {
    private List<TwampOnNE> vpn;
}
