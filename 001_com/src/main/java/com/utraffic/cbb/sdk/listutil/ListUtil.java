package com.utraffic.cbb.sdk.listutil;

public class ListUtil {
}
