package com.syberel.srv.ipran.vo;

public class InvReqDto {
}
