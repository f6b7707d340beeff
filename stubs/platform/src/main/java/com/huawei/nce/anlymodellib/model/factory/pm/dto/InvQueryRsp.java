package com.huawei.nce.anlymodellib.model.factory.pm.dto;

public class InvQueryRsp {
}
