package com.syberel.ifit.util;

public class NewModelRequest {
}
