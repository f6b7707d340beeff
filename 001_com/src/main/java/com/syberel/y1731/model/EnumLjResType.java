/*
 * Two resource kinds, EVI and PW, with the same constants as EnumEmsResType.
 */
package com.syberel.y1731.model;

public enum EnumLjResType {
    EVI, PW;
}
