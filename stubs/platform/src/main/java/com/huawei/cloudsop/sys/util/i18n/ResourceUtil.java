package com.huawei.cloudsop.sys.util.i18n;

public class ResourceUtil {
}
