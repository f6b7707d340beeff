package com.utraffic.cbb.pubbean.para;

public class SysCfgPara {
}
