package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class GroupInfoReq {
    private Object action;
    private Object feature;
    private List<WhiteListGroupInfo> groupList;
}
