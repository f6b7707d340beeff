package com.syberel.app.ipran.util;

public class PathParamUtil {
}
