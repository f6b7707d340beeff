package com.utraffic.cbb.sdk.idgen;

public class CommonUtil {
}
