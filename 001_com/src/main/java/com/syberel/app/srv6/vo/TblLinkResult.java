package com.syberel.app.srv6.vo;

public class TblLinkResult {
}
