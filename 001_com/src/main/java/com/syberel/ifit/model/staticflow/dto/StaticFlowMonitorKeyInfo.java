package com.syberel.ifit.model.staticflow.dto;

public class StaticFlowMonitorKeyInfo {
}
