/*
 * Two resource kinds, EVI and PW, with the same constants as EnumLjResType.
 */
package com.syberel.y1731.model;

public enum EnumEmsResType {
    EVI, PW;
}
