package com.syberel.ifit.config.util;

public class GenAnlyFlowIdUtil {
}
