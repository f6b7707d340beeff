package com.syberel.ifit.config.pool.model;

import com.syberel.ifit.config.persistence.model.WhitelistRuleDeviceRelation;
import com.syberel.sqmipranservice.model.WhiteListDevice;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A device of a white-list group with its deployment status and its rule relations.
 */
@Data
public class WhiteListDeviceDto {
    private String id;
    private String deviceId;
    private String deviceUuid;
    private String deviceName;
    private String deviceType;
    private String deviceIp;
    private String groupId;
    private String groupName;
    private String feature;
    private StatusEnum status;
    private String errMsg;
    private long createTime;
    private List<WhitelistRuleDeviceRelation> relations;

    /**
     * Deployment status of a device.
     */
    public enum StatusEnum {
        RUNNING, SUCCESS, PARTIAL_SUCCESS, FAILURE, DELETING, DELETE_FAILURE, DELETE_SUCCESS
    }

    /**
     * devices of the REST model as dtos (properties of the same name are copied)
     *
     * @param devices devices
     * @return dtos, empty for null
     */
    public static List<WhiteListDeviceDto> convertWhiteListDevice2Dtos(List<WhiteListDevice> devices) {
        List<WhiteListDeviceDto> dtos = new ArrayList<>();
        if (devices == null) {
            return dtos;
        }
        for (WhiteListDevice device : devices) {
            dtos.add(JsonUtil.getMapper().convertValue(device, WhiteListDeviceDto.class));
        }
        return dtos;
    }
}
