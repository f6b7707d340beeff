package com.syberel.ifit.config.constants;

public enum RelationalOp {
}
