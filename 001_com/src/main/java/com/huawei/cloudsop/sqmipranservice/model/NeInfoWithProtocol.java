/*
 * Bundles an NE's base data, CLI protocol settings, resource list and a string ability map into
 * one Lombok data object.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class NeInfoWithProtocol {
    private NeBaseInfo baseInfo;

    private NeProtocolInfo protocolInfo;

    private List<NeResourceInfo> resInfos;

    private Map<String, String> ability;
}
