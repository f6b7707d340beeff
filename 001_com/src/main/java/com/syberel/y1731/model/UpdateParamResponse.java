package com.syberel.y1731.model;

public class UpdateParamResponse {
}
