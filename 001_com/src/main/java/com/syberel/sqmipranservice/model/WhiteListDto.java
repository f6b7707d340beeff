package com.syberel.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class WhiteListDto {
    private String description;
    private List<DeviceInfoDto> deviceInfos;
    private List<IPPrefixDto> ipPrefixs;
    private String name;
}
