/*
 * Holds one path between a source and a destination termination point: primary and backup link
 * lists for the upstream and downstream directions, run type and state, and extension name/value
 * pairs. The JsonProperty names pin each JSON key to the field name, so Jackson does not derive
 * the keys from the Lombok accessor names.
 */
package com.huawei.utraffic.cbb.ipfpm.path;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.utraffic.cbb.common.ipfpmpathview.model.NameAndValueString;

import lombok.Data;

import java.math.BigInteger;
import java.util.List;

@Data
public class PathInfoV2 {

	// 源端信息
	@JsonProperty("oSrcTP")
	private TP oSrcTP = new TP();
	// 宿端信息
	@JsonProperty("oDestTP")
	private TP oDestTP = new TP();
	// 运行类型
	@JsonProperty("iRunType")
	private int iRunType;
	// 运行状态
	@JsonProperty("poirunState")
	private BigInteger poirunState;
	// 上行链路信息
	@JsonProperty("polstUpFlowLink")
	private List<Link> polstUpFlowLink;
	// 下行链路信息
	@JsonProperty("polstDownFlowLink")
	private List<Link> polstDownFlowLink;
	// 备份上行链路信息
	@JsonProperty("polstBackupUpFlowLink")
	private List<Link> polstBackupUpFlowLink;
	// 备份下行链路信息
	@JsonProperty("polstBackupDownFlowLink")
	private List<Link> polstBackupDownFlowLink;
	// 扩展参数列表
	@JsonProperty("polstExtentPara")
	private List<NameAndValueString> polstExtentPara;

}
