package com.huawei.sqm.network.vo;

import com.huawei.sqm.common.EnumSenderType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A test as the service's callers give and get it: source devices and target addresses as
 * property maps, the advanced parameters as a property map.
 */
@Data
public class TestVo {
    private Long[] idArray;

    private String nickName;

    private EnumSenderType senderType;

    private List<Map<String, String>> srcDevices = new ArrayList<>();

    private List<Map<String, String>> targetAdds = new ArrayList<>();

    private Map<String, String> testExt = new HashMap<>();

    private Map<String, String> monitorParams = new HashMap<>();

    private String urls;

    private String ownerId;

    private String testFlag;

    private Long cycTpId;

    private String cycTpGroupList;

    private long createTime;
}
