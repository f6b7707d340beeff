/*
 * Plain bean pairing a numeric id with a bandwidth utilization and a drop ratio, both doubles
 * defaulting to 0.0 and stored as given without range checks.
 */
package com.syberel.app.topo.vo;

public class PortIndicator {

	private long id;
	private double bwUltilization;
	private double dropRatio;
	
	public long getId() {
		return id;
	}
	public double getBwUltilization() {
		return bwUltilization;
	}
	public double getDropRatio() {
		return dropRatio;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setBwUltilization(double bwUltilization) {
		this.bwUltilization = bwUltilization;
	}
	public void setDropRatio(double dropRatio) {
		this.dropRatio = dropRatio;
	}
}
