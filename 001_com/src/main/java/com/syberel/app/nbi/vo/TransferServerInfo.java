package com.syberel.app.nbi.vo;

public class TransferServerInfo {
}
