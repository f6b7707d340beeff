package com.huawei.baize.resource.json;

public class JsonParseUtils {
}
