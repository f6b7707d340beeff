package com.syberel.cbb.caculator;

public class PoorQosNodeBPath {
}
