package com.huawei.baize.web.base.ipaddress;

public class AddressCheckUtils {
}
