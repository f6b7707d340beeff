package com.huawei.nce.anly.inv.cbb.rssinv;

public class RSSInvQueryUtil {
}
