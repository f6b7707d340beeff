package com.huawei.neu100s.schema;

public class EditCfgRequestType {
}
