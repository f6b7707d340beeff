package com.syberel.ifit.config.po;

public class WhiteListRulePo {
}
