/*
 * Describes a generic paged query: a filter of any type, how many items to skip, how many to
 * return, and sort orders. Jackson reads it and ignores unknown JSON keys.
 */
package com.syberel.ifit.config.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syberel.srv.ipran.vo.OrderCondition;

import java.util.List;

import javax.validation.Valid;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryCond<T> {
	
	@Valid
	@JsonProperty("filter")
	private T filter;
	
	/**
	 * skipItem and itemNum are int, so a missing JSON key leaves them at 0 rather than null.
	 */
	@Valid
	@JsonProperty("skipItem")
	private int skipItem;
	
	/**
	 * Stays null when the JSON has no orders key.
	 */
	@JsonProperty("orders")
	private List<OrderCondition> orders;
	
	@Valid
	@JsonProperty("itemNum")
	private int itemNum;
	
	@JsonProperty("filter")
	public T getFilter(){
		return this.filter;
	}
	
	public void setFilter(T filter){
		this.filter = filter;
	}
	
	@JsonProperty("skipItem")
	public int getSkipItem() {
		return skipItem;
	}

	public void setSkipItem(int skipItem) {
		this.skipItem = skipItem;
	}

	@JsonProperty("itemNum")
	public int getItemNum() {
		return itemNum;
	}

	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}

	public List<OrderCondition> getOrders() {
		return orders;
	}
	@JsonProperty("orders")
	public void setOrders(List<OrderCondition> orders) {
		this.orders = orders;
	}

}
