/*
 * Lombok-generated bean carrying a path request: source and target device, addresses, interfaces,
 * VPN identifiers, network and test type.
 */
package com.syberel.app.topo.vo;

import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.network.test.EnumTargetDeviceType;
import com.huawei.sqm.probe.mgmt.EnumProbeClass;

import javax.validation.constraints.Pattern;

import lombok.Data;

@Data
public class PathParamVo {

    private String srcDevId;
	private String sourceAddress;
	private String vrfName;
	@Pattern(regexp = "^(([1-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))((\\.(([0-9]\\d?)|(1\\d\\d|2[0-4]\\d)|(25[0-5]))){3})((/(\\d|[1-2]\\d|3[0-2]))?)$")
	private String targetDevIp;
	private String targetDevId;
	private String l3VpnServiceID;
	private EnumTargetDeviceType targetDevType;
	private int reflectorPort;
	private int targetIfIndex;
	private EnumProbeClass srcDeviceType;
	private long time;
	private String srcDeviceIFName;
	private String targetDeviceIfName;
	private EnumNetworkType networkType;
	private EnumTestType testType;
	private String l3vpnResid = "";
}
