package com.utraffic.cbb.sdk.perfinv;

public class PerfInvDatas {
}
