/*
 * Lombok bean of three strings; the mask length is kept as text, not as a number.
 */
package com.syberel.sqmipranwebsite.model;

import lombok.Data;

@Data
public class Locator {
    private String locatorName;

    private String peerLocatorAddr;

    private String locatorMaskLen;
}
