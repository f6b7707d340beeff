/*
 * Device inventory answer: white-list devices, a total count, an error message, and a status whose
 * only constant is SUCCESS.
 */
package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class DeviceInvQueryResp {
    private List<WhiteListDevice> devices;
    private Long totalNum;
    private String errMsg;
    private StatusEnum status;

    public enum StatusEnum {
        SUCCESS;
    }
}
