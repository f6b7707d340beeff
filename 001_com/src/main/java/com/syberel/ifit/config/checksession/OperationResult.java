package com.syberel.ifit.config.checksession;

public class OperationResult {
}
