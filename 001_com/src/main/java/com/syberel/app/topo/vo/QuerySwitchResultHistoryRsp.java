/*
 * Lombok data holder pairing a switch result with a tunnel interface oid.
 */
package com.syberel.app.topo.vo;

import lombok.Data;

@Data
public class QuerySwitchResultHistoryRsp {
	
	private String switchResult;
	
	private String tunnelInterfaceOid;
}
