package com.huawei.neu100s.schema;

public enum Nqaip4TestStartType {
}
