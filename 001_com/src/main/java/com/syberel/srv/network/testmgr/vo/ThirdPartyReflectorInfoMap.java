/*
 * Wraps a string-keyed map of reflector details; Lombok adds its accessors.
 */
package com.syberel.srv.network.testmgr.vo;

import java.util.Map;

import lombok.Data;

@Data
public class ThirdPartyReflectorInfoMap {

    Map<String, ThirdPartyReflectorInfo> thirdPartyReflectorInfoMap;
}
