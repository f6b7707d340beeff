/*
 * Plain description of a network element (identity, group, address, vendor, type, version and
 * name), with an extend map that starts empty for extra attributes.
 */
package com.syberel.ifit.model;

import com.google.common.collect.Maps;

import lombok.Data;

import java.util.Map;

@Data
public class NeModel {
    private String id;
    private String groupId;
    private String ip;
    private String neVendor;
    private String neType;
    private String neVersion;
    private String neName;
    private Map<String, String> extendData = Maps.newHashMap();
}
