/*
 * Lombok data holder for the inputs of a switch result history query.
 */
package com.syberel.app.topo.vo;

import lombok.Data;

@Data
public class QuerySwitchResultHistoryReq {
	
	private String tunnelTrailOid;
	
	private long time;
	
	private String ingressLsrID;
	
	private String egressLsrID;
}
