package com.huawei.neu100s.schema;

public class Nqaip4CfgNqaTwampType {
}
