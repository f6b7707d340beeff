/*
 * Holds a device ID, an interface name and extension parameters; neID starts at -1 until set.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.Data;

import java.util.List;

@Data
public class PimNode {

	// 设备ID
	private int neID = -1;
	// 接口名称
	private String postrIfName;
	// 扩展参数列表
	private List<NameAndValueString> polstExtentPara;

}
