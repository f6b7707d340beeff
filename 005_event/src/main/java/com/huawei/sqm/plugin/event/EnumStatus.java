/*
 * Maps warning states to stable integer codes and back, so a code can be stored and restored as a
 * state.
 */
package com.huawei.sqm.plugin.event;

public enum EnumStatus // 预警状态
{
	SHUT_DOWN(0),
	POOR_QUALITY(1),
	RECOVER(2);
	
	private int index;
	
	/**
	 * Scans the values in order; any unmatched code, such as 7, falls back to RECOVER rather than
	 * null.
	 */
	public static EnumStatus get(int index)
	{
		for (EnumStatus staus : EnumStatus.values())
	    {
	      if (staus.index == index)
	      {
	        return staus;
	      }
	    }
	    return RECOVER;
	}
	
	EnumStatus(int index){
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
}
