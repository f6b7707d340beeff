package com.syberel.ifit.config.pool.model;

public class WhiteListRules2DevsReq {
}
