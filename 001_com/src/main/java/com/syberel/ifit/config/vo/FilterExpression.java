package com.syberel.ifit.config.vo;

public class FilterExpression {
}
