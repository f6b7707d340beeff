package com.syberel.ifit.config.support;

public class CfgTopoStep {
}
