package com.huawei.utraffic.cbb.ipfpm.path;

import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.Data;

import java.math.BigInteger;
import java.util.List;

/**
 * Lombok generates accessors, equals, hashCode and toString over every field. The device ID starts
 * at -1 rather than 0 until set, and the lists stay null.
 */
@Data
public class PENode {

	// 设备ID
	private int neID = -1;
	// 接口名称
	private String postrIfName;
	// 接口IP
	private String postrIfIP;
	// VPN实例名称
	private String postrVrfName;
	// VSI实例名称
	private String postrVsiName;
	// VLAN ID
	private BigInteger poiVlanID;
	// PW VC ID
	private BigInteger poiVcID;
	// PW VC类型
	private BigInteger poiVcType;
	// 隧道名称
	private String postrTunnelName;
	// 隧道ID
	private BigInteger poiTunnelId;
	// 告警业务类型
	private BigInteger poiAlarmSvTpye;
	// LSR ID
	private String postrLsrID;
	// 对端IP
	private String postrPeerIP;
	// PWVC Switch ID
	private BigInteger poiPWVCSwitchId;
	// PW类型
	private BigInteger poiPwType;
	// RD值
	private String postrRD;
	// 扩展参数列表
	private List<NameAndValueString> polstExtentPara;
}
