/*
 * Plain bean describing one port indicator query or result: an id and time id, a begin and end
 * time, port bandwidth and type as strings, domain and element level, an interval, an expansion
 * threshold and a list of per-port indicators. Setters store values as given, with no check that
 * beginTime precedes endTime.
 */
package com.syberel.app.topo.vo;

import java.util.ArrayList;
import java.util.List;

public class PortindicatorInfo {

	private long id;
	private long timeId;
	private long beginTime;
	private long endTime;
	private String portBW;
	private String portType;
	private String domainName;
	private String neLevel;
	private int intervalTime;
	private double expansionThreshold;
	
	/**
	 * Starts as an empty list, so getIndicators is non-null until setIndicators is given null; the
	 * getter returns this live list, so adding through it changes this object.
	 */
	List<PortIndicator> indicators = new ArrayList<PortIndicator>() ;

	public long getId() {
		return id;
	}

	public long getTimeId() {
		return timeId;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getPortBW() {
		return portBW;
	}

	public String getPortType() {
		return portType;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getNeLevel() {
		return neLevel;
	}

	public int getIntervalTime() {
		return intervalTime;
	}

	public double getExpansionThreshold() {
		return expansionThreshold;
	}

	public List<PortIndicator> getIndicators() {
		return indicators;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTimeId(long timeId) {
		this.timeId = timeId;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setPortBW(String portBW) {
		this.portBW = portBW;
	}

	public void setPortType(String portType) {
		this.portType = portType;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public void setNeLevel(String neLevel) {
		this.neLevel = neLevel;
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	public void setExpansionThreshold(double expansionThreshold) {
		this.expansionThreshold = expansionThreshold;
	}

	public void setIndicators(List<PortIndicator> indicators) {
		this.indicators = indicators;
	}
	
	
	
}
