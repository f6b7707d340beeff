package com.huawei.nce.analyzer.util.restful;

public class HttpRestClient {
}
