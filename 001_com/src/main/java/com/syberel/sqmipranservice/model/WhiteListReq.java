/*
 * Request envelope whose only field is a WhiteListDto. The field starts null.
 */
package com.syberel.sqmipranservice.model;

import lombok.Data;

@Data
public class WhiteListReq {
    private WhiteListDto whiteList;
}
