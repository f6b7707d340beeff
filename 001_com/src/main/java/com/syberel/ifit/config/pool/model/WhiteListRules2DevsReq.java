package com.syberel.ifit.config.pool.model;

import com.syberel.ifit.config.po.WhiteListRulePo;
import com.syberel.ifit.util.OptEnum;

import java.util.List;

import lombok.Data;

/**
 * Request to deploy the rules of a white-list group to devices.
 */
@Data
public class WhiteListRules2DevsReq {
    private String groupId;
    private String groupName;
    private String feature;
    private OptEnum action;
    private List<WhiteListRulePo> rules;
    private List<WhiteListDeviceDto> devices;
}
