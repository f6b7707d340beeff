package com.huawei.cloudsop.sqmipranservice.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A test task as the REST API carries it. SenderTypeEnum constants carry the names of the sender
 * types they are converted to by name.
 */
@Data
public class TestVo {
    public enum SenderTypeEnum {
        CONTINUAL,
        ONDEMAND,
        THIRDPART
    }

    private String nickName;

    private SenderTypeEnum senderType;

    private String testFlag;

    private Map<String, String> testExt;

    private List<Map<String, String>> srcDevices;

    private List<Map<String, String>> targetAdds;

    private Map<String, String> monitorParams;

    private Long cycTpId;

    private String cycTpGroupList;

    private String urls;
}
